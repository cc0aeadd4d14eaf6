// Stand-in for the host game's armor stand renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class ArmorStandRenderer extends ShadowRenderer {
	public ArmorStandRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
