// Stand-in for the host game's rabbit renderer: a living-entity renderer over the model it is given; it names no texture of its own.
package flashy;

public class RabbitRenderer extends LayeredEntityRenderer {
	public RabbitRenderer(RenderManager2 manager, BaseModel model, float shadowSize) {
		super(manager, model, shadowSize);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
