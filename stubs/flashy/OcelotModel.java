// Stand-in for the host game's ocelot model: a model with no parts of its own.
package flashy;

public class OcelotModel extends BaseModel {
}
