// Stand-in for the host game's model that BipedRenderer draws: a model with no parts of its own.
package flashy;

public class SeatedModel extends BaseModel {
}
