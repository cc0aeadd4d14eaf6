// Stand-in for the host game's chicken model: a model with no parts of its own.
package flashy;

public class ChickenModel extends BaseModel {
}
