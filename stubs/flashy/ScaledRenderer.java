// Stand-in for the host game's spider renderer (the first commit's ScalingRenderer, the cave spider's, extends it; OverlayRenderer2 is its eyes layer): a living renderer over the first commit's spider model whose hooks its subclass overrides under the names it uses; it names no texture of its own.
package flashy;

public class ScaledRenderer extends LayeredEntityRenderer {
	public ScaledRenderer(RenderManager2 manager) {
		super(manager, new SpiderModel3(), 1.0F);
		addLayer(new OverlayRenderer2(this));
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return getEntityTexture((HostileMob) entity);
	}

	protected ResourceLocation getEntityTexture(HostileMob mob) {
		return null;
	}

	@Override
	protected void prepareModel(Entity2 entity, float partialTicks) {
		preRenderScale(entity, partialTicks);
	}

	protected void preRenderScale(Entity2 entity, float partialTicks) {
	}

	public BaseModel getModel() {
		return getRenderer();
	}

	public void bindTexture(ResourceLocation location) {
		registerShadow(location);
	}

	// Puts the lightmap back to the mob's own brightness after a full-bright layer.
	public void setLightmap(HostileMob mob, float partialTicks) {
		int brightness = mob.getBrightnessForRender(partialTicks);
		Options.setLightmapCoords(Options.lightmapUnit, brightness % 65536, brightness / 65536);
	}
}
