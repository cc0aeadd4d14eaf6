// Stand-in for the host game's leash knot renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class LeashKnotRenderer extends ShadowRenderer {
	public LeashKnotRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
