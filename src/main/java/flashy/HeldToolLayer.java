/*
 * Draws the item a SpitterMob holds, anchored at the head of its ArmoredBipedModel. renderHeldTool
 * builds a chain of matrix changes: an optional half-size step for a visible model, the head's
 * postRender, then one of three item-type branches, then a shared final tilt before the item
 * renderer draws and popMatrix restores. Flags.isActive() switches between that branching and a
 * fallback that always applies the plain-item transforms.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HeldToolLayer
implements RenderLayer {
    private final PlainRenderer model;
    private static final long cipherKey = CachedNode.combine(0xd6275202d1b190ddL ^ 0x1bfc50fb5c0001eeL, 0xb11173117d1ea8b4L ^ 0x42bd3566c9477cb1L, MethodHandles.lookup().lookupClass()).findNext(0xf40165bb617250efL ^ 0xf4015185c7fabe16L);

    public void renderHeldTool(SpitterMob entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        long key = cipherKey ^ (0x5b9d5fd0effed613L ^ 0x5b9d7dd060af5458L);
        boolean active = Flags.isActive();
        ItemStack2 heldItem = entity.getHeldItem();
        if (active) {
            if (heldItem == null) return;
            // Colour is reset to white so the item is drawn untinted.
            GlStateManager.colorRgb(1.0f, 1.0f, 1.0f);
            GlStateManager.pushMatrix();
        }
        BaseModel baseModel = this.model.getRenderer();
        if (active) {
            if (baseModel.visible) {
                GlStateManager.translate(0.0f, 0.625f, 0.0f);
                GlStateManager.rotate(-20.0f, -1.0f, 0.0f, 0.0f);
                float half = 0.5f;
                GlStateManager.scale(half, half, half);
            }
            baseModel = this.model.getRenderer();
        }
        ((ArmoredBipedModel)baseModel).head.postRender(0.0625f);
        GlStateManager.translate(-0.0625f, 0.53125f, 0.21875f);
        ItemStack item = heldItem.getItem();
        GameClient2 client = GameClient2.getInstance();
        // Block items that the block renderer draws in 3D get the block transform. Because of the
        // &&, Block.fromItem and shouldRenderBlock3d are reached only for AbstractCache2 items
        // with the flag on.
        if (active && item instanceof AbstractCache2 && client.getBlockRenderer().shouldRenderBlock3d(Block.fromItem(item), heldItem.getMetadata())) {
            GlStateManager.translate(0.0f, 0.0625f, -0.25f);
            GlStateManager.rotate(30.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(-5.0f, 0.0f, 1.0f, 0.0f);
            float blockScale = 0.375f;
            GlStateManager.scale(blockScale, -blockScale, blockScale);
        } else if (active && item == Items.BOW) {
            GlStateManager.translate(0.0f, 0.125f, -0.125f);
            GlStateManager.rotate(-45.0f, 0.0f, 1.0f, 0.0f);
            float bowScale = 0.625f;
            GlStateManager.scale(bowScale, -bowScale, bowScale);
            GlStateManager.rotate(-100.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.rotate(-20.0f, 0.0f, 1.0f, 0.0f);
        } else {
            boolean full3d = item.isFull3D();
            // without the flag both the 3D transform and the flat item transform are applied
            if (!active || full3d) {
                // Flipping uses shouldRotateAround when the flag is on and falls back to full3d
                // when it is off, so with the flag off a flat item is never flipped.
                boolean flipped = active ? item.shouldRotateAround() : full3d;
                if (flipped) {
                    GlStateManager.rotate(180.0f, 0.0f, 0.0f, 1.0f);
                    GlStateManager.translate(0.0f, -0.0625f, 0.0f);
                }
                this.model.applyTranslation();
                GlStateManager.translate(0.0625f, -0.125f, 0.0f);
                float toolScale = 0.625f;
                GlStateManager.scale(toolScale, -toolScale, toolScale);
                GlStateManager.rotate(0.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(0.0f, 0.0f, 1.0f, 0.0f);
            }
            // With the flag on, full3d picks exactly one of these two blocks; for example, a
            // full-3D item gets only the tool transform above.
            if (!active || !full3d) {
                GlStateManager.translate(0.1875f, 0.1875f, 0.0f);
                float itemScale = 0.875f;
                GlStateManager.scale(itemScale, itemScale, itemScale);
                GlStateManager.rotate(-20.0f, 0.0f, 0.0f, 1.0f);
                GlStateManager.rotate(-60.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(-30.0f, 0.0f, 0.0f, 1.0f);
            }
        }
        // This tilt of -15 degrees on X and 40 on Z follows every branch, including the bow and
        // block ones.
        GlStateManager.rotate(-15.0f, 1.0f, 0.0f, 0.0f);
        GlStateManager.rotate(40.0f, 0.0f, 0.0f, 1.0f);
        client.getItemRenderer().renderItem(entity, heldItem, BodyPart.HAND);
        GlStateManager.popMatrix();
    }

    @Override
    public boolean shouldRenderPass() {
        return false;
    }

    public HeldToolLayer(PlainRenderer model) {
        this.model = model;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        this.renderHeldTool((SpitterMob)entity, swing, swingAmount, partialTicks, age, yaw, pitch, scale);
    }
}
