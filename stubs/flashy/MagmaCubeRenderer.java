// Stand-in for the host game's magma cube renderer: registered for its entity class by RenderManager2, a living renderer over the first commit's magma cube model (ModelSegmentedTail, which reads the cube's squish); it names no texture and no shadow size of its own (the project gives neither).
package flashy;

public class MagmaCubeRenderer extends LayeredEntityRenderer {
	public MagmaCubeRenderer(RenderManager2 manager) {
		super(manager, new ModelSegmentedTail(), 0.0F);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
