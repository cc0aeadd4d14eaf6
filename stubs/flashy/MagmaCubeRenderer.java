// Stand-in for the host game's magma cube renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class MagmaCubeRenderer extends ShadowRenderer {
	public MagmaCubeRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
