// Stand-in for the host game's sheep model: a model with no parts of its own.
package flashy;

public class SheepModel extends BaseModel {
}
