/*
 * Draws an entity as one camera-facing textured square using the sprite of Items.billboardItem,
 * scaled by the size given to the constructor, then defers to ShadowRenderer for the base
 * rendering.
 */
package flashy;

public class FlatQuadRenderer extends ShadowRenderer
{
    private float size;
    public static boolean assertionsDisabled;
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        return this.getTexture((AbstractEntity)entity);
    }
    
    protected ResourceLocation getTexture(final AbstractEntity entity) {
        return TextureAtlas.missingLocation;
    }
    
    @Override
    public void render(final Entity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.renderQuad((AbstractEntity)entity, x, y, z, yaw, partialTicks);
    }
    
    public FlatQuadRenderer(final RenderManager2 renderManager, final float size) {
        super(renderManager);
        this.size = size;
    }
    
    public void renderQuad(final AbstractEntity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        GlStateManager.pushMatrix();
        // Called inside the pushed matrix before the translation; its return value is ignored
        // here.
        this.renderShadowOf(entity);
        GlStateManager.translate((float)x, (float)y, (float)z);
        // Normal rescaling stays on while the size scale applies, so normals keep unit length for
        // lighting.
        GlStateManager.enableRescaleNormal();
        GlStateManager.scale(this.size, this.size, this.size);
        final AnimatedSprite sprite = GameClient2.getInstance().getBlockRenderer().getRenderer().getSprite(Items.billboardItem);
        final RenderManager renderer = RenderManager.getInstance();
        final VertexBuilder vertexBuilder = renderer.getState();
        final float left = sprite.getLeft();
        final float right = sprite.getRight();
        final float top = sprite.getTop();
        final float bottom = sprite.getBottom();
        final float fullSize = 1.0f;
        final float halfSize = 0.5f;
        final float quarterSize = 0.25f;
        // Turns the quad to face the camera.
        GlStateManager.rotate(180.0f - RenderManager2.entityYaw, 0.0f, 1.0f, 0.0f);
        GlStateManager.rotate(-RenderManager2.entityPitch, 1.0f, 0.0f, 0.0f);
        vertexBuilder.initialize(7, VertexFormats.POSITION_TEX_NORMAL);
        // The quad spans x from -0.5 to 0.5 and y from -0.25 to 0.75, a unit square with three
        // quarters of it above the entity origin. Its vertices are wound bottom-left,
        // bottom-right, top-right, top-left, with the sprite's bottom edge on the lower vertices,
        // and all four share normal (0, 1, 0).
        vertexBuilder.putPosition(-0.5, -0.25, 0.0).putScaledTexCoords(left, bottom).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
        vertexBuilder.putPosition(0.5, -0.25, 0.0).putScaledTexCoords(right, bottom).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
        vertexBuilder.putPosition(0.5, 0.75, 0.0).putScaledTexCoords(right, top).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
        vertexBuilder.putPosition(-0.5, 0.75, 0.0).putScaledTexCoords(left, top).putPositionFloats(0.0f, 1.0f, 0.0f).nextVertex();
        renderer.renderFrame();
        GlStateManager.disableRescaleNormal();
        GlStateManager.popMatrix();
        // Base rendering runs after the matrix is popped, so the scale and rotations do not affect
        // it.
        super.render(entity, x, y, z, yaw, partialTicks);
    }
}
