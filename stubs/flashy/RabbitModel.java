// Stand-in for the host game's rabbit model: a model with no parts of its own.
package flashy;

public class RabbitModel extends BaseModel {
}
