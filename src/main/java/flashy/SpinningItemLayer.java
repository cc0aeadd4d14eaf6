/*
 * Draws the default state of Blocks.HELD_BLOCK, following the left arm of a WingedDragonModel,
 * whenever a MobEntity's hold ticks are non-zero. render casts the entity and delegates to
 * renderSpinningItem, which brackets its GL changes with rescale-normal and push/pop pairs and
 * lights the block from the entity's packed brightness.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SpinningItemLayer
implements RenderLayer {
    private final WaveLayer model;
    private static final long cipherKey = CachedNode.combine(0x29b08633f99f17a8L ^ 0x43c790986a974980L, 0x6ec7672b9c2ea721L ^ 0x25da50fc067c104fL, MethodHandles.lookup().lookupClass()).findNext(0xe30ad1699e6f7630L ^ 0xe30a723e84fcd636L);

    @Override
    public boolean shouldRenderPass() {
        return false;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        this.renderSpinningItem((MobEntity)entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale);
    }

    public void renderSpinningItem(MobEntity entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        long key = cipherKey ^ (0x7fb2a4d24055b3c8L ^ 0x7fb2cf5bf6497cb1L);
        if (entity.getHoldTicks() == 0) return;
        RenderDispatcher renderDispatcher = GameClient2.getInstance().getBlockRenderer();
        GlStateManager.enableRescaleNormal();
        GlStateManager.pushMatrix();
        float armAngle = ((WingedDragonModel)this.model.getRenderer()).leftArm.rotateAngleX;
        // The arm angle is in radians and is converted to degrees plus a 5-degree offset: -π/2
        // gives 5 - 90 = -85 degrees about X, before the further 90.
        GlStateManager.rotate(5.0f + 180.0f * armAngle / 3.1415927f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(90.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.translate(-0.9375f, -0.625f, -0.9375f);
        float half = 0.5f;
        // The negative Y mirrors the block vertically while halving it.
        GlStateManager.scale(half, -half, half);
        int brightness = entity.getBrightnessForRender(partialTicks);
        // The low 16 bits go to lightU and the high bits to lightV, with integer division done
        // before the float conversion.
        float lightU = brightness % 65536;
        float lightV = brightness / 65536;
        Options.setLightmapCoords(Options.lightmapUnit, lightU / 1.0f, lightV / 1.0f);
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        this.model.registerShadow(TextureAtlas.missingLocation);
        renderDispatcher.renderLayers(Blocks.HELD_BLOCK.getDefaultState(), 1.0f);
        GlStateManager.popMatrix();
        GlStateManager.disableRescaleNormal();
    }

    public SpinningItemLayer(WaveLayer model) {
        this.model = model;
    }
}
