// Stand-in for the host game's ender crystal renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class EnderCrystalRenderer extends ShadowRenderer {
	public EnderCrystalRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
