// Stand-in for the host game's skeleton renderer: registered for its entity class by RenderManager2, a living renderer over the first commit's skeleton model (ModelChest, which reads the skeleton's kind); it names no texture and no shadow size of its own (the project gives neither). (SkeletonRenderer is the first commit's module of that name.)
package flashy;

public class SkeletonEntityRenderer extends LayeredEntityRenderer {
	public SkeletonEntityRenderer(RenderManager2 manager) {
		super(manager, new ModelChest(), 0.0F);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
