/*
 * Player movement helpers built on the static game field, which must be set before any call.
 * applyMotion turns forward and strafe input from Limits, plus the player's yaw, into x and z
 * motion. isFlying reports whether either input of the player is non-zero. getMovementSpeed gives
 * a base speed scaled by the speed effect.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Kj
{
    /**
     * Every method dereferences this field, and it is never assigned in this class.
     */
    static GameClient2 game;
    private static final long key = KeyProvider.forClass(0xf8d623da1f8f21e0L ^ 0x2dfd24b6e9ea88e7L,
            0xd49f17a9f33baf93L ^ 0x6b0b05527b49263L, MethodHandles.lookup().lookupClass())
            .derive(0x7f6716315f0518d2L ^ 0x7f673bd7befbedcaL);
    
    public static void applyMotion(final Vec33 motion, final double speed) {
        final long localKey = key ^ (0xf16d0e37f580ee63L ^ 0xf16d617fe48c67baL);
        // With the flag set, the zero-input early return and diagonal handling are skipped, and
        // only a negative or NaN forward becomes -1.
        final boolean flag = Flags.branchFlag();
        double forward = Limits.forward;
        double strafe = Limits.strafe;
        float yaw = Kj.game.player.rotationYaw;
        try {
            if (flag) {
                // only a backward (or undefined) forward input is normalised here
                if (!(forward > 0.0) && forward != 0.0) {
                    forward = -1.0;
                }
            }
            else {
                if (forward == 0.0 && strafe == 0.0) {
                    motion.setX(0.0);
                    motion.setZ(0.0);
                    return;
                }
                if (forward != 0.0) {
                    // diagonal input turns the yaw by 45 degrees and moves straight
                    if (strafe > 0.0) {
                        // Example: forward 1 and strafe 1 turn yaw by -45, then strafe becomes 0
                        // and forward stays 1.
                        yaw += (forward > 0.0) ? -45 : 45;
                    }
                    else if (strafe < 0.0) {
                        yaw += (forward > 0.0) ? 45 : -45;
                    }
                    strafe = 0.0;
                    if (forward > 0.0) {
                        forward = 1.0;
                    }
                    else if (forward < 0.0) {
                        forward = -1.0;
                    }
                }
            }
            // The direction is yaw + 90 degrees; forward 1 at yaw 0 gives x of about 0 and z equal
            // to speed.
            motion.setX(forward * speed * Math.cos(Math.toRadians(yaw + 90.0f)) + strafe * speed * Math.sin(Math.toRadians(yaw + 90.0f)));
            motion.setZ(forward * speed * Math.sin(Math.toRadians(yaw + 90.0f)) - strafe * speed * Math.cos(Math.toRadians(yaw + 90.0f)));
        }
        catch (FlashyException exception) {
            throw passThrough(exception);
        }
    }
    
    private static FlashyException passThrough(final FlashyException exception) {
        return exception;
    }
    
    public static boolean isFlying() {
        final long localKey = key ^ (0xbffae6fd7ab8c76aL ^ 0xbffaf957b5c48187L);
        try {
            // Either non-zero forward or strafe input counts.
            if (Kj.game.player.moveForward != 0.0f) {
                return true;
            }
            if (Kj.game.player.moveStrafing != 0.0f) {
                return true;
            }
        }
        catch (FlashyException exception) {
            throw passThrough(exception);
        }
        return false;
    }
    
    public static double getMovementSpeed() {
        final long localKey = key ^ (0x8041a9545cbfa4b1L ^ 0x8041cf56f562e1d0L);
        double speed = 0.2873;
        try {
            // A missing player, or no speed effect, gives the base 0.2873.
            if (Kj.game.player == null || !Kj.game.player.isPotionActive(StatusEffect.speed)) {
                return speed;
            }
        }
        catch (FlashyException exception) {
            throw passThrough(exception);
        }
        // Amplifier 0 gives 0.2873 * 1.25 = 0.359125, and amplifier 1 gives 0.2873 * 1.375 =
        // 0.3950375.
        speed *= 1.0 + 0.125 * (Kj.game.player.getActivePotionEffect(StatusEffect.speed).getAmplifier() + 1 + 1.0);
        return speed;
    }
}
