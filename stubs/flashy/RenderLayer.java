// Stand-in for the host game's entity render layer interface. Its layers name the render call and the texture-combining question in several ways; each name here passes on to the next.
package flashy;

public interface RenderLayer {
	default void doRenderLayer(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		render(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
	}
	default void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		renderAll(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
	}
	default void renderAll(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
		spawnParticles(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
	}
	default void spawnParticles(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
	}

	default boolean shouldCombineTextures() { return shouldRenderPass(); }
	default boolean shouldRenderPass() { return isTransparent(); }
	default boolean isTransparent() { return isTranslucent(); }
	default boolean isTranslucent() { return isEnabled(); }
	default boolean isEnabled() { return shouldSkip(); }
	default boolean shouldSkip() { return false; }
}
