// Stand-in for the host game's snow golem renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class SnowmanRenderer extends ShadowRenderer {
	public SnowmanRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
