/*
 * Draws a translucent overlay on an archer entity only while it is drawing. A texture is bound,
 * and the texture matrix is translated by elapsed ticks so the texture scrolls. A separate
 * humanoid model is then drawn over the entity with additive blending at half brightness.
 * Afterwards the texture matrix is reset and blending is turned off. While the entity is
 * invisible, depth writes are off during the overlay.
 */
package flashy;

public class ItemTextureRenderer implements RenderLayer {
	
	private static final ResourceLocation texture;
	private final LayeredEntityRenderer textureManager;
	private final HumanoidModel2 model = new HumanoidModel2(2.0f);

	public ItemTextureRenderer(LayeredEntityRenderer textureManager) {
		this.textureManager = textureManager;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float netHeadYaw, float headPitch, float scaleX, float scaleY) {
		// Any entity that is not an ArcherEntity throws ClassCastException here.
		this.renderMob((ArcherEntity) entity, limbSwing, limbSwingAmount, partialTicks, netHeadYaw, headPitch, scaleX, scaleY);
	}
	
	public void renderMob(ArcherEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float netHeadYaw, float headPitch, float scaleX, float scaleY) {
		if (!entity.isDrawing()) {
			return;
		}
		boolean invisible = entity.isInvisible();
		GlStateManager.setDepthMask(!invisible);
		this.textureManager.registerShadow(texture);
		// GL_TEXTURE matrix: scroll the texture over time
		GlStateManager.setCapability(5890);
		GlStateManager.loadIdentity();
		// f4 counts elapsed ticks, so the scroll offset grows by 0.01 per tick on both axes; at
		// 100 ticks it is 1.0.
		float f4 = (float) entity.ticksExisted + partialTicks;
		GlStateManager.translate(f4 * 0.01f, f4 * 0.01f, 0.0f);
		// back to GL_MODELVIEW
		GlStateManager.setCapability(5888);
		GlStateManager.enableBlend();
		float alpha = 0.5f;
		GlStateManager.color(alpha, alpha, alpha, 1.0f);
		GlStateManager.enableDepth();
		// additive blending (GL_ONE, GL_ONE)
		GlStateManager.blendFunc(1, 1);
		// The model is set up from the layered renderer's model before it is drawn with this
		// frame's angles.
		this.model.setup(this.textureManager.getRenderer());
		this.model.render(entity, limbSwing, limbSwingAmount, netHeadYaw, headPitch, scaleX, scaleY);
		// The texture matrix goes back to identity so later draws are not scrolled.
		GlStateManager.setCapability(5890);
		GlStateManager.loadIdentity();
		GlStateManager.setCapability(5888);
		GlStateManager.enableLighting();
		GlStateManager.disableBlend();
		GlStateManager.setDepthMask(invisible);
	}
	
	static {
		texture = new ResourceLocation("");
	}

}
