// Stand-in for the host game's zombie model: a model with no parts of its own.
package flashy;

public class ZombieModel extends BaseModel {
}
