/*
 * Draws an entity's render bounds as a box and supplies no shadow texture.
 */
package flashy;

public class TransformingRenderer extends ShadowRenderer
{
    public static boolean assertionsDisabled;
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        return null;
    }
    
    @Override
    public void render(final Entity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        GlStateManager.pushMatrix();
        // Subtracting the last-tick position moves the world-space bounds to the camera-relative
        // position given by x, y and z.
        ShadowRenderer.drawBox(entity.getRenderBounds(), x - entity.lastTickX, y - entity.lastTickY, z - entity.lastTickZ);
        GlStateManager.popMatrix();
        super.render(entity, x, y, z, yaw, partialTicks);
    }
    
    public TransformingRenderer(final RenderManager2 renderManager) {
        super(renderManager);
    }
}
