// Stand-in for the host game's sheep renderer: a living-entity renderer over the model it is given, with the first commit's wool layer (ShadowLayerRenderer); it names no texture of its own.
package flashy;

public class SheepRenderer extends LayeredEntityRenderer {
	public SheepRenderer(RenderManager2 manager, BaseModel model, float shadowSize) {
		super(manager, model, shadowSize);
		addLayer(new ShadowLayerRenderer(this));
	}

	public void bindTexture(ResourceLocation location) {
		this.registerShadow(location);
	}

	@Override
	protected ResourceLocation getShadowInfo(Entity entity) {
		return null;
	}
}
