/*
 * Turns movement input and the player's yaw into a horizontal motion vector, and reads or changes
 * movement-related player state through one shared client instance. moveByInput feeds the current
 * input into moveRelative, which writes X and Z into the caller's vector.
 */
package flashy;

public class MovementUtils
{
    private static final GameClient2 game = GameClient2.getInstance();
    
    public static void moveRelative(final Vec33 vec, final double amountMultiplier,
                                    final float rotationYaw, final double movementX,
                                    final double movementZ) {
        double forward = movementZ;
        double strafe = movementX;
        float rotYaw = rotationYaw;
        // With no input, the vector's horizontal motion is zeroed and the yaw is not used.
        if (forward == 0.0 && strafe == 0.0) {
            vec.setZ(0.0);
            vec.setX(0.0);
            return;
        }
        if (forward != 0.0) {
            // Diagonal input: turn the yaw by 45 degrees and move straight along it
            if (strafe > 0.0) {
                rotYaw += forward > 0.0 ? -45 : 45;
            }
            else if (strafe < 0.0) {
                rotYaw += forward > 0.0 ? 45 : -45;
            }
            // Forward is clamped to ±1 and strafe is folded into the yaw, so a diagonal moves no
            // faster than straight ahead. For example, with yaw 0, forward 1 and strafe 1, the
            // angle becomes 45 degrees, giving X and Z of about 0.707 times the multiplier each.
            strafe = 0.0;
            if (forward > 0.0) {
                forward = 1.0;
            }
            else if (forward < 0.0) {
                forward = -1.0;
            }
        }
        // The 90-degree offset makes yaw 0 with forward 1 give X = 0 and Z = multiplier.
        final double cos = Math.cos(Math.toRadians(rotYaw + 90.0F));
        final double sin = Math.sin(Math.toRadians(rotYaw + 90.0F));
        vec.setX(forward * amountMultiplier * cos + strafe * amountMultiplier * sin);
        vec.setZ(forward * amountMultiplier * sin - strafe * amountMultiplier * cos);
    }
    
    public static double getWalkSpeed() {
        double speed = 0.2875;
        if (MovementUtils.game.player.hasEffect(StatusEffect.speed)) {
            // Each amplifier level adds 20 percent, so amplifier 1 gives 0.2875 * 1.4 = 0.4025.
            speed *= 1.0 + 0.2 * (MovementUtils.game.player.getEffect(StatusEffect.speed).getAmplifier() + 1);
        }
        return speed;
    }
    
    public static boolean isClimbing() {
        // Returns true unless the block 0.42 above the bounding box's bottom, at the player's X
        // and Z, is a RedstoneWireBlock2.
        return !(MovementUtils.game.world.getBlockState(new Vector32(MovementUtils.game.player.posX, MovementUtils.game.player.getBoundingBox().minY + 0.41999998688697815, MovementUtils.game.player.posZ)).getType() instanceof RedstoneWireBlock2);
    }
    
    public static void moveByInput(final Vec33 vec, final double speed) {
        // The strafe input becomes movementX and the forward input becomes movementZ.
        moveRelative(vec, speed, MovementUtils.game.player.rotationYaw, Limits.strafe, Limits.forward);
    }
    
    public static double applyJumpBoost(double jumpUpwardsMotion) {
        if (MovementUtils.game.player.hasEffect(StatusEffect.jumpBoost)) {
            // Amplifier 0 adds 0.1f, so each level adds about 0.1.
            jumpUpwardsMotion += (MovementUtils.game.player.getEffect(StatusEffect.jumpBoost).getAmplifier() + 1) * 0.1f;
        }
        return jumpUpwardsMotion;
    }
    
    public static void offsetPlayer(final double x, final double y, final double z) {
        // Moves by an offset from the current position rather than to an absolute point.
        MovementUtils.game.player.setPosition(MovementUtils.game.player.posX + x, MovementUtils.game.player.posY + y, MovementUtils.game.player.posZ + z);
    }
}
