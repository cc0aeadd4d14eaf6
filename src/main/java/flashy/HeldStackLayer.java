/*
 * Draws the item an entity holds, attached to the left arm of the renderer's biped model. With
 * Flags.isActive() on, render skips a null item, pushes a matrix, shrinks and tilts the item when
 * the model's visible flag is set, follows the left arm, and takes the lowered offset from
 * sneaking. With the flag off, the visible flag alone decides the fishing-hook check, and lowering
 * depends only on the item type. Both paths end in the item renderer and popMatrix.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HeldStackLayer
implements RenderLayer {
    private static final long cipherKey = CachedNode.combine(0x6cda450034f4dc32L ^ 0xdfa5d518b6ac0b50L, 0x61f89f136ffd92d7L ^ 0x3664696794c4bebfL, MethodHandles.lookup().lookupClass()).findNext(0x6daf45958e553941L ^ 0x6dafd15cdcf197deL);
    private final LayeredEntityRenderer model;

    public HeldStackLayer(LayeredEntityRenderer model) {
        this.model = model;
    }

    @Override
    public void render(Entity2 entity, float swing, float swingAmount, float partialTicks, float age, float yaw, float pitch, float scale) {
        long key = cipherKey ^ (0x19ebec9f8cc34e3aL ^ 0x19eb906e12b7a696L);
        boolean active = Flags.isActive();
        ItemStack2 heldItem = entity.getHeldItem();
        if (active) {
            if (heldItem == null) return;
            GlStateManager.pushMatrix();
        }
        boolean checkHook = this.model.getRenderer().visible;
        if (active) {
            if (checkHook) {
                float half = 0.5f;
                GlStateManager.translate(0.0f, 0.625f, 0.0f);
                GlStateManager.rotate(-20.0f, -1.0f, 0.0f, 0.0f);
                GlStateManager.scale(half, half, half);
            }
            ((BipedModel)this.model.getRenderer()).renderLeftArm(0.0625f);
            GlStateManager.translate(-0.0625f, 0.4375f, 0.0625f);
            checkHook = entity instanceof Player2;
        }
        // The && runs the Player2 cast only when checkHook holds, and with the flag on checkHook
        // was just set from instanceof Player2.
        if (checkHook && ((Player2)entity).fishingHook != null) {
            // While a fishing hook is out, a stick stack of count 0 is drawn in place of the held
            // item.
            heldItem = new ItemStack2(Items.STICK, 0);
        }
        ItemStack item = heldItem.getItem();
        GameClient2 client = GameClient2.getInstance();
        boolean lowered;
        if (active) {
            if (item instanceof AbstractCache2 && Block.fromItem(item).getRenderType() == RenderType.ENTITY) {
                GlStateManager.translate(0.0f, 0.1875f, -0.3125f);
                GlStateManager.rotate(20.0f, 1.0f, 0.0f, 0.0f);
                GlStateManager.rotate(45.0f, 0.0f, 1.0f, 0.0f);
                float blockScale = 0.375f;
                GlStateManager.scale(-blockScale, -blockScale, blockScale);
            }
            // With the flag on the item is lowered while the entity sneaks; with it off, it is
            // lowered for any AbstractCache2 item. Either way the shift is 0.203125 on Y.
            lowered = entity.isSneaking();
        } else {
            lowered = item instanceof AbstractCache2;
        }
        if (lowered) {
            GlStateManager.translate(0.0f, 0.203125f, 0.0f);
        }
        client.getItemRenderer().renderItem(entity, heldItem, BodyPart.HAND);
        GlStateManager.popMatrix();
    }

    @Override
    public boolean shouldRenderPass() {
        return false;
    }
}
