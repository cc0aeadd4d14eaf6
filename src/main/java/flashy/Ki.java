/*
 * Static math, random and game-world helpers. The static initializer derives a 64-bit value from
 * key, turns it into a DES key, decrypts the pattern fragment that formatDecimals appends, and
 * then creates the shared Random. nextIntInRange, randomDoubleInclusive, randomInt, randomFloat
 * and getRandom use that shared generator. The other random helpers build a fresh Random on each
 * call. raycastBelow and distanceToCollision query the world and player of the GameClient2
 * singleton.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Ki
{
    /**
     * Shared generator, assigned only at the end of the static initializer, so it is never set if
     * decryption fails.
     */
    private static Random random;
    /**
     * Fragment that formatDecimals appends once per decimal place; set only by the static
     * initializer.
     */
    private static final String formatPart;
    /**
     * Class-wide value that the initializer and several methods XOR with their own constant pair.
     */
    private static final long key = KeyProvider.forClass(0x4d6f0a6d74df9bf8L ^ 0xb0c2ba79a15dcc22L,
            0x9c378d57bc4a26bbL ^ 0xad6dbfa840bd6aeeL, MethodHandles.lookup().lookupClass())
            .derive(0x1012e60d92afed55L ^ 0x1012dba84cf6ebc2L);

    // Decrypts the pattern fragment used by formatDecimals
    static {
        // Any failure, checked crypto exceptions included, is rethrown unchecked through
        // sneakyThrow, so class initialization fails rather than leaving formatPart unset.
        try {
            final long keyValue = key ^ (0x5134c843408775e4L ^ 0x5134c468b01bcb8dL);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Key bytes are the long in big-endian order: byte 0 is the top eight bits.
            keyBytes[0] = (byte)(keyValue >>> 56);
            int index = 1;
            while (index < 8) {
                // Shifting left by 8*index drops the higher bytes, and the unsigned shift by 56
                // then leaves byte index alone; for index 1 that is bits 48 to 55.
                keyBytes[index] = (byte)(keyValue << index * 8 >>> 56);
                ++index;
            }
            // CBC mode with an IV of eight zero bytes; the key bytes come from the loop above.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The decrypted bytes go through bytesToString rather than a standard charset, and the
            // result is interned.
            formatPart = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            Ki.random = new Random();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public static float positiveDegrees(final float degrees) {
        // Adding 360 before the remainder maps inputs from -360 upward into [0, 360): -90 gives
        // 270. Java's % keeps the dividend's sign, so -450 gives -90.
        return (degrees + 360.0f) % 360.0f;
    }
    
    public static double square(final double value) {
        return value * value;
    }
    
    public static int nextIntInRange(final int min, final int max) {
        // Both bounds are inclusive: min 3 and max 5 yield 3, 4 or 5. nextInt throws when max -
        // min + 1 is not positive.
        return min + Ki.random.nextInt(max - min + 1);
    }
    
    public static float randomFloatInRange(final float min, final float max) {
        // nextFloat lies in [0, 1), so max itself is never returned when max > min.
        return new Random().nextFloat() * (max - min) + min;
    }
    
    public static Block raycastBelow(final Player2 player, final double depth) {
        // Reads the block at the player's x and z, depth units below the player's y, and returns
        // its type.
        return GameClient2.getInstance().world.getBlockState(new Vector32(player.posX, player.posY - depth, player.posZ)).getType();
    }
    
    public static int averageInt(final int first, final int second) {
        // Integer division truncates toward zero: 3 and 4 give 3, and -3 and -4 give -3.
        return (first + second) / 2;
    }
    
    /**
     * Raises a vertical offset in steps of 0.01 and tests the player's box, shifted by that offset
     * and by horizontal motion times -2 to 2, for collision boxes.
     */
    public static double distanceToCollision(final double maxHeight) {
        final long localKey = key ^ (0x7b79ec8003b1a96bL ^ 0x7b79db1586f259e6L);
        final boolean flag = Flags.loopFlag();
        double offsetY = 0.0;
        // the limit is checked before the first pass only when the flag is set
        boolean checkLimit = flag;
        while (true) {
            // With the flag false, the pass at offset 0 runs before any limit check, so a
            // maxHeight of 0 or less is still tested once.
            if (checkLimit && !(offsetY < maxHeight)) {
                return maxHeight;
            }
            final int[] offsets = { -2, -1, 0, 1, 2 };
            for (final int offset : offsets) {
                if (GameClient2.getInstance().world.getCollisionBoxes(GameClient2.getInstance().player, GameClient2.getInstance().player.getEntityBoundingBox().offset(GameClient2.getInstance().player.motionX * offset, offsetY, GameClient2.getInstance().player.motionZ * offset)).size() > 0) {
                    // The result is 0.01 below the first colliding offset, so a hit at offset 0
                    // gives -0.01.
                    return offsetY - 0.01;
                }
            }
            offsetY += 0.01;
            checkLimit = true;
        }
    }
    
    /**
     * Returns its argument unchanged so that callers can write throw passThrough(exception).
     */
    private static IllegalArgumentException passThrough(final IllegalArgumentException exception) {
        return exception;
    }
    
    public static int randomIntInRange(final int min, final int max) {
        return new Random().nextInt(max - min + 1) + min;
    }
    
    /**
     * max is checked before min, so when min > max a value above max returns max.
     */
    public static double clampDouble(final double value, final double min, final double max) {
        final long localKey = key ^ (0xbe930c92c56ac154L ^ 0xbe930b5cb292308bL);
        try {
            if (value > max) {
                return max;
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        try {
            if (value < min) {
                return min;
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        return value;
    }
    
    public static float clampSymmetric(final float value, final float limit) {
        // limit goes in as max and -limit as min: limit 5 turns 7 into 5 and -7 into -5, while
        // limit -5 returns 5 for any value.
        return clampFloat(value, limit, -limit);
    }
    
    // Wraps both angles into (-180, 180]
    public static float[] wrapAngles(final float[] angles) {
        final long localKey = key ^ (0x733edf7de57ef51fL ^ 0x733e8a05f7eaafa4L);
        final boolean flag = Flags.loopFlag();
        // After the remainder, each angle lies in (-360, 360) and keeps the sign of its input.
        angles[0] %= 360.0f;
        angles[1] %= 360.0f;
        if (!flag) {
            angles[0] += 360.0f;
        }
        // With the flag set, these loops first lift each angle above -180 and then lower it to at
        // most 180: -270 becomes 90 and 270 becomes -90.
        while (angles[0] <= -180.0f) {
            angles[0] += 360.0f;
        }
        if (!flag) {
            angles[1] += 360.0f;
        }
        while (angles[1] <= -180.0f) {
            angles[1] += 360.0f;
        }
        if (!flag) {
            angles[0] -= 360.0f;
        }
        while (angles[0] > 180.0f) {
            angles[0] -= 360.0f;
        }
        while (!flag || angles[1] > 180.0f) {
            angles[1] -= 360.0f;
        }
        return angles;
    }
    
    public double formatDecimals(final double value, final int places) {
        final long localKey = key ^ (0x417c8af64aa4ef68L ^ 0x417ce5d334e96339L);
        String pattern = "#";
        int i = 0;
        while (i < places) {
            // Builds "#" followed by one formatPart per place; a places value of 0 or less leaves
            // just "#".
            pattern = new StringBuilder(String.valueOf(String.valueOf(pattern))).append(Ki.formatPart).toString();
            ++i;
        }
        // Double.valueOf parses the text that DecimalFormat produces in the default locale, and
        // throws NumberFormatException if it cannot read that text.
        return Double.valueOf(new DecimalFormat(pattern).format(value));
    }
    
    /**
     * max comes before min in the parameters; max is checked first, so min wins when min > max.
     */
    public static float clampFloat(float value, float max, float min) {
        final long localKey = key ^ (0xae77a5a0c08e6054L ^ 0xae77fc7bc8a704dfL);
        if (value > max) {
            value = max;
        }
        if (value < min) {
            value = min;
        }
        return value;
    }
    
    public static Random getRandom() {
        return Ki.random;
    }
    
    public static double randomDoubleInRange(final double min, final double max) {
        final long localKey = key ^ (0xa3ae7ccd11b0de2L ^ 0xa3af50420b31844L);
        // The offset lies in [0, max - min) before the caps below.
        double offset = new Random().nextDouble() * (max - min);
        if (offset > max) {
            offset = max;
        }
        final double result = offset + min;
        if (result > max) {
            return max;
        }
        return result;
    }
    
    public static double randomDoubleInclusive(final double min, final double max) {
        // The width is max - min + 1, so min 0 and max 1 give values in [0, 2).
        return min + Ki.random.nextDouble() * (max - min + 1.0);
    }
    
    public static int nonNegativeDifference(final int first, final int second) {
        final long localKey = key ^ (0xd9eaf44fde47c69eL ^ 0xd9eabe76f65c672cL);
        try {
            // Returns 0 when second is at least first.
            if (second >= first) {
                return 0;
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        try {
            // Reached only when second < first; there second - first is negative, so this branch
            // returns 0 as well.
            if (second - first < 0) {
                return 0;
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        return second - first;
    }
    
    public static double average(final int first, final int second) {
        // Floating division keeps the half: 3 and 4 give 3.5. The int sum is formed before
        // conversion.
        return (first + second) / 2.0;
    }
    
    public static double roundToPlaces(final double value, final int places) {
        final long localKey = key ^ (0xadffecb7075a878dL ^ 0xadffe5b5b73f53e1L);
        try {
            // A negative places value is rejected before BigDecimal.setScale sees it.
            if (places < 0) {
                throw new IllegalArgumentException();
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        // new BigDecimal(double) takes the exact binary value, so 2.675, which is stored slightly
        // below 2.675, rounds to 2.67 at two places.
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
    
    public static double roundToScale(final double value, final int scale) {
        final long localKey = key ^ (0x68066e4763f81a87L ^ 0x68061f7e9cc8e4efL);
        try {
            // Same check and rounding as roundToPlaces.
            if (scale < 0) {
                throw new IllegalArgumentException();
            }
        }
        catch (IllegalArgumentException exception) {
            throw passThrough(exception);
        }
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(scale, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
    
    public static double normalizeDegrees(final double degrees) {
        // Double form of positiveDegrees, with the same [0, 360) range for inputs from -360
        // upward.
        return (degrees + 360.0) % 360.0;
    }
    
    public static int randomInt(final int bound) {
        // Result is in [0, bound); nextInt throws if bound is not positive.
        return Ki.random.nextInt(bound);
    }
    
    public static float randomFloat() {
        return Ki.random.nextFloat();
    }
    
    // Decodes bytes in a modified UTF-8 form
    private static String bytesToString(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            final int value = 0xFF & bytes[index];
            // Bytes below 0xC0 are copied as single chars, including stray continuation bytes 0x80
            // to 0xBF.
            if (value < 0xC0) {
                chars[count++] = (char)value;
            }
            else if (value < 0xE0) {
                // Two-byte form: the low five bits of the lead byte give bits 6 to 10, and the
                // next byte's low six bits give the rest, so 0xC3 0xA9 gives 0xE9.
                final char high = (char)((char)(value & 0x1F) << 6);
                ++index;
                final char combined = (char)(high | (char)(bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            else if (index < length - 2) {
                final char high = (char)((char)(value & 0x0F) << 12);
                ++index;
                final char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
                ++index;
                final char combined = (char)(middle | (char)(bytes[index] & 0x3F));
                chars[count++] = combined;
            }
            ++index;
        }
        // count can be below length, because each multi-byte sequence yields one char.
        return new String(chars, 0, count);
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked Throwable escapes
     * undeclared. The cast is erased, so the original object is thrown. The return type allows
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
