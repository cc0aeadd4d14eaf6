// Stand-in for the host game's falling block renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class FallingBlockRenderer extends ShadowRenderer {
	public FallingBlockRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
