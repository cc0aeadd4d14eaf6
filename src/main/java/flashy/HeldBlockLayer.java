/*
 * Draws the block a TeleportingMonster is holding, as a render layer. render casts the entity and
 * passes every argument to renderHeldBlock, which skips entities whose held block has the STATE_17
 * material. Otherwise it wraps its GL changes in a rescale-normal pair and a push/pop pair,
 * positions and shrinks the block, lights it from the entity's packed brightness and draws it
 * through the block renderer.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HeldBlockLayer
implements RenderLayer {
    private static final long cipherKey = CachedNode.combine(0x2c9aa52b15805d51L ^ 0xa0eb33e0f1a0bb37L, 0xd80ccb5f859aac94L ^ 0x2415199c03ff0c12L, MethodHandles.lookup().lookupClass()).findNext(0x22ac293864a1ffcbL ^ 0x22ac499d46b7a992L);
    private final JitterRenderer renderer;

    public void renderHeldBlock(TeleportingMonster entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        long key = cipherKey ^ (0x6ac30e2f48448df4L ^ 0x6ac366147175101dL);
        BindingState heldBlock = entity.getHeldBlock();
        // Returning here, before pushMatrix, leaves no matrix behind to pop.
        if (heldBlock.getType().getMaterial() == BlockState2.STATE_17) return;
        RenderDispatcher renderDispatcher = GameClient2.getInstance().getBlockRenderer();
        GlStateManager.enableRescaleNormal();
        GlStateManager.pushMatrix();
        GlStateManager.translate(0.0f, 0.6875f, -0.75f);
        GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
        GlStateManager.translate(0.25f, 0.1875f, 0.25f);
        float half = 0.5f;
        // Negative X and Y halve the block and mirror it on those two axes, while Z is only
        // halved.
        GlStateManager.scale(-half, -half, half);
        int brightness = entity.getBrightnessForRender(partialTicks);
        // Packed brightness is split by integer arithmetic before conversion to float, so 15728880
        // (240 * 65536 + 240) gives lightU 240 and lightV 240.
        float lightU = brightness % 65536;
        float lightV = brightness / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, lightU / 1.0f, lightV / 1.0f);
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.renderer.registerShadow(TextureAtlas.missingLocation);
        renderDispatcher.renderLayers(heldBlock, 1.0f);
        GlStateManager.popMatrix();
        GlStateManager.disableRescaleNormal();
    }

    @Override
    public boolean shouldRenderPass() {
        return false;
    }

    public HeldBlockLayer(JitterRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        this.renderHeldBlock((TeleportingMonster)entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale);
    }
}
