// Stand-in for the host game's primed TNT renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class PrimedTntRenderer extends ShadowRenderer {
	public PrimedTntRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
