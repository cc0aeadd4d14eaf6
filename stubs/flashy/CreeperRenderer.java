// Stand-in for the host game's creeper renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class CreeperRenderer extends ShadowRenderer {
	public CreeperRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
