package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MotionHelper {

    private static final long classKey = KeyChain.forClass(0xecea47e67f7154cdL ^ 0x881a6730fca76d67L,
            0x3505b5dfda6a0616L ^ 0xf00736bdccbb6da0L, MethodHandles.lookup().lookupClass())
            .derive(0xeee05a21dd3b17cbL ^ 0xeee00c7c9e91063aL);

    private static final String lookupKey = decryptLookupKey();

    private static final GameClient2 helper = GameClient2.getInstance();

    /**
     * Gets the movement speed of a player based on effects
     *
     * @return The movement speed
     */
    public static double getMovementSpeed() {
        double baseSpeed = 0.2875;
        if (helper.player.hasEffect(StatusEffect.speed)) {
            baseSpeed *= 1 + 0.2 * (helper.player.getEffect(StatusEffect.speed).getAmplifier() + 1);
        }
        return baseSpeed;
    }

    /**
     * Calculates the jump boost effect of the player
     *
     * @param currentMotionY the current vertical speed before the boost
     * @return the vertical speed with jump boost applied
     */
    public static double applyJumpBoost(double currentMotionY) {
        if (helper.player.hasEffect(StatusEffect.jumpBoost)) {
            currentMotionY += (helper.player.getEffect(StatusEffect.jumpBoost).getAmplifier() + 1) * 0.1f;
        }
        return currentMotionY;
    }

    /**
     * Applies movement input to an entity based on the current input and yaw
     *
     * @param v         The vector object to move
     * @param speed The speed to move
     */
    public static void applyMovementInput(Vec33 v, double speed) {
        boolean manual = Flags.isManual();
        Limits limits = helper.player.limits;
        double forward = limits.getForward();
        boolean ringActive = RangeRing.isActive2();
        float strafeInput;
        if (manual) {
            strafeInput = ringActive ? 1 : 0;
        } else if (ringActive) {
            strafeInput = RangeRing.toggleState;
        } else {
            strafeInput = limits.getSpeed();
        }
        double strafe = strafeInput;
        double yaw = ringActive ? Rotations.getAnglesToEyes(Car.getInstance(), lookupKey)[0] : helper.player.yaw;

        // in manual mode the input is used without normalizing it
        if (!manual) {
            if (forward == 0 && strafe == 0) {
                v.setX(0);
                v.setZ(0);
                return;
            }
            if (strafe > 0) {
                strafe = 1;
            } else if (strafe < 0) {
                strafe = -1;
            }
            if (forward != 0) {
                if (strafe > 0) {
                    yaw += ((forward > 0) ? -45 : 45);
                } else if (strafe < 0) {
                    yaw += ((forward > 0) ? 45 : -45);
                }
                strafe = 0;
                if (forward > 0) {
                    forward = 1;
                } else if (forward < 0) {
                    forward = -1;
                }
            }
        }

        double value = Math.cos(Math.toRadians(yaw + 90.0));
        double floatValue = Math.sin(Math.toRadians(yaw + 90.0));
        v.setX((forward * speed * value + strafe * speed * floatValue));
        v.setZ((forward * speed * floatValue - strafe * speed * value));
    }

    /**
     * Moves an entity relative to its current forward vector
     * @param ih     the entity to move
     * @param speed         the speed
     * @param rotationYaw   the yaw
     * @param side          the side to move (strafe)
     * @param forward       the direction to move (forward)
     */
    public static void moveRelative(Orientation ih, double speed, float rotationYaw, double side, double forward) {
        if (forward == 0.0D && side == 0.0D) {
            ih.setMotionZ (0);
            ih.setMotionX (0);
            return;
        } else if (forward != 0D) {
            if (side > 0.0D) rotationYaw += (forward > 0.0D ? -45 : 45);
            else if (side < 0.0D) rotationYaw += (forward > 0.0D ? 45 : -45);
            side = 0.0D;
            if (forward > 0.0D) forward = 1;
            else if (forward < 0.0D) forward = -1;
        }

        final double value = Math.cos(Math.toRadians(rotationYaw + 90.0F));
        final double floatValue = Math.sin(Math.toRadians(rotationYaw + 90.0F));
        ih.setMotionX (forward * speed * value + side * speed * floatValue);
        ih.setMotionZ (forward * speed * floatValue - side * speed * value);
    }

    private static String decryptLookupKey() {
        try {
            long key = classKey ^ (0xd418f6d1208c4be5L ^ 0xd4189867dd06117aL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyToByteArray(key))), new IvParameterSpec(new byte[8]));
            byte[] newBytes = cipher.doFinal("".getBytes("ISO-8859-1"));

            return decode(newBytes).intern();

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }

    }

    private static byte[] keyToByteArray(long key) {
        byte[] byteKey = new byte[8];

        byteKey[0] = (byte)(key >>> 56); //7 byte shift
        for (int i = 1; i < 8; i++) {
            byteKey[i] = (byte)(key << i * 8 >>> 56); // byte i of the key, big-endian
        }

        return byteKey;
    }

    // decodes one, two and three byte UTF-8 style sequences
    private static String decode(byte[] newBytes) {
        char[] ch = new char[newBytes.length];
        int i = 0;
        for (int j = 0, k = ch.length; j < k; j++) {
            int current = 0xff & newBytes[j];
            if (current < 0xc0) {
                ch[i++] = ((char)current);
            } else if (current < 0xe0) {
                ch[i++] = ((char)(((0x1f & current) << 6) | (0x3f & newBytes[++j])));
            } else if (j < k - 2) {
                ch[i++] = ((char)(((0x0f & current) << 12) | ((0x3f & newBytes[++j]) << 6) | (0x3f & newBytes[++j])));
            }
        }
        return new String(ch, 0, i);
    }

    /**
     * Moves a player forward based on this angles.
     * @see #moveRelative(Vec33, double, float, double, double)
     * @param v     the vector to move
     * @param speed the speed
     */
    public static void moveForward(Vec33 v, double speed) {
        moveRelative(v, speed, helper.player.yaw, Limits.strafe, Limits.forward);
    }

    /**
     * Helper function that determines if the block just above the player's feet is a liquid
     *
     * @return isStuckInBlock boolean
     */
    public static boolean isStuckInBlock() {
        return helper.world.getBlockState(new Vector32(helper.player.posX, helper.player.getBoundingBox().minY + (double) 0.42f, helper.player.posZ)).getType() instanceof RedstoneWireBlock2;
    }

    /**
     * Moves an entity relative to its current forward vector
     * @param v     the vector to move
     * @param speed         the speed
     * @param rotationYaw   the yaw
     * @param side          the side to move (strafe)
     * @param forward       the direction to move (forward)
     */
    public static void moveRelative(Vec33 v, double speed, float rotationYaw, double side, double forward) {
        if (forward == 0f && side == 0f) {
            v.setZ(0);
            v.setX(0);
            return;
        } else if (forward != 0D) {
            if (side > 0D) rotationYaw += (forward > 0D ? -45 : 45);
            else if (side < 0D) rotationYaw += (forward > 0D ? 45 : -45);
            side = 0D;
            if (forward > 0F) forward = 1f;
            else if (forward < 0F) forward = -1f;
        }

        final double value = Math.cos(Math.toRadians(rotationYaw + 90.0F));
        final double floatValue = Math.sin(Math.toRadians(rotationYaw + 90.0F));
        v.setX(forward * speed * value + side * speed * floatValue);
        v.setZ(forward * speed * floatValue - side * speed * value);
    }

    public static void moveBy(double x, double y, double z) {
        helper.player.setPosition(helper.player.posX + x, helper.player.posY + y, helper.player.posZ + z);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
