// Stand-in for the host game's skeleton renderer: registered for its entity class by RenderManager2; it names no texture of its own. (SkeletonRenderer is the first commit's module of that name.)
package flashy;

public class SkeletonEntityRenderer extends ShadowRenderer {
	public SkeletonEntityRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
