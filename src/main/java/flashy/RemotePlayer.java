/*
 * Drives a player entity that is moved by incoming pose updates rather than by local input.
 * sendLooking stores a target position, yaw, pitch and step count. Each interpolatePosition call
 * then moves the entity a 1/steps share of the remaining distance toward that target and eases the
 * camera bob and tilt. tickPlayer derives limb swing from horizontal movement since the previous
 * tick. It also uses useItemPending so that an in-use item is set once when item use begins and
 * cleared once when it ends. Messages sent to this player are added to the local chat.
 */
package flashy;

import com.mojang.authlib.GameProfile;

public class RemotePlayer extends SkinnedPlayer {
    private double targetX, targetY, targetZ;
    private double targetYaw, targetPitch;
    private int interpSteps;
    private boolean useItemPending;

    /**
     * Sets a 0.25 render offset here; tickPlayer resets it to zero.
     */
    public RemotePlayer(World world, GameProfile profile) {
        super(world, profile);
        renderOffsetY = 0.25F;
        stepHeight = 0.0F;
        noClip = true;
        renderDistanceWeight = 10.0;
    }

    @Override
    public boolean hasPermission(int level, String permission) { return false; }
    @Override
    public boolean isVisibleTo(Attribute2 source, float amount) { return true; }

    @Override
    public void sendPacket(Expression message) {
        GameClient2.getInstance().ingameGui.getChat().addMessage(message);
    }

    @Override
    public Vec32 getPositionVector() { return new Vec32(posX + 0.5, posY + 0.5, posZ + 0.5); }

    @Override
    public void setInventorySlot(int index, ItemStack2 item) {
        if (index == 0) {
            inventory.main[inventory.currentItem] = item;
        } else {
            // Index 0 is the held slot; any other index n maps to armor[n - 1], so index 4 writes
            // armor[3].
            inventory.armor[-1 + index] = item;
        }
    }

    @Override
    public void interpolatePosition() {
        if (interpSteps > 0) {
            // Example: posX 0, targetX 9 and 3 steps give 3, then 6, then 9, so the last step
            // lands exactly on the target.
            double d0 = posX + (targetX - posX) / interpSteps;
            double d1 = posY + (targetY - posY) / interpSteps;
            double d2 = posZ + (targetZ - posZ) / interpSteps;
            // Wrapping makes the turn take the short way: current -170 and target 170 give 340,
            // which wraps to -20.
            double d3 = targetYaw - rotationYaw;
            // Wrap the yaw difference into [-180, 180)
            while (d3 < -180.0) {
                d3 += 360.0;
            }
            while (d3 >= 180.0) {
                d3 -= 360.0;
            }
            rotationYaw = (float)(rotationYaw + d3 / interpSteps);
            rotationPitch = (float)(rotationPitch + (targetPitch - rotationPitch) / interpSteps);
            // Counting down after the division stops interpolation once the target is reached.
            interpSteps -= 1;
            setPosition(d0, d1, d2);
            setRotation(rotationYaw, rotationPitch);
        }
        prevCameraYaw = cameraYaw;
        updateArmSwing();

        float f = FastMath.sqrt(motionX * motionX + motionZ * motionZ);
        // Tilt grows with fall speed; it is zeroed below while on the ground.
        float f1 = (float)Math.atan(-motionY * 0.20000000298023224) * 15.0F;

        if (f > 0.1F) {
            f = 0.1F;
        }

        // Both bob and tilt become zero when health is zero or less.
        if (!onGround || getHealth() <= 0.0F) {
            f = 0.0F;
        }

        if (onGround || getHealth() <= 0.0F) {
            f1 = 0.0F;
        }

        // Each call closes 40% of the bob gap and 80% of the tilt gap.
        cameraYaw += (f - cameraYaw) * 0.4F;
        cameraPitch += (f1 - cameraPitch) * 0.8F;
    }

    @Override
    public void sendLooking(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        targetX = x;
        targetY = y;
        targetZ = z;
        targetYaw = yaw;
        targetPitch = pitch;
        // The teleport flag is ignored; zero or negative steps leave the pose unchanged.
        interpSteps = steps;
    }

    @Override
    public void tickPlayer() {
        renderOffsetY = 0.0F;
        super.tickPlayer();
        prevLimbSwingAmount = limbSwingAmount;
        double d0 = posX - prevPosX;
        double d1 = posZ - prevPosZ;
        // A horizontal move of 0.1 gives 0.4; the value is capped at 1.
        float f2 = FastMath.sqrt(d0 * d0 + d1 * d1) * 4.0F;
        if (f2 > 1.0F) {
            f2 = 1.0F;
        }

        limbSwingAmount += (f2 - limbSwingAmount) * 0.4F;
        limbSwing += limbSwingAmount;

        if (!useItemPending && isUsingItem() && inventory.main[inventory.currentItem] != null) {
            ItemStack2 itemstack = inventory.main[inventory.currentItem];
            setItemInUse(inventory.main[inventory.currentItem], itemstack.getItem().getMaxUseDuration(itemstack));
            useItemPending = true;
            // Returning skips the clear check for this tick.
            return;
        }

        if (useItemPending && !isUsingItem()) {
            clearItemInUse();
            useItemPending = false;
        }
    }
}
