// Stand-in for the host game's spawner minecart renderer: registered for its entity class by RenderManager2; it names no texture of its own.
package flashy;

public class SpawnerMinecartRenderer extends ShadowRenderer {
	public SpawnerMinecartRenderer(RenderManager2 manager) {
		super(manager);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
