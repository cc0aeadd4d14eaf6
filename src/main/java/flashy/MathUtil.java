package flashy;

/**
 * Static math helpers of the client.
 */
public class MathUtil {
    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Largest integer not above the value, also for negative values: -0.5 gives -1.
     */
    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    public static int toInt(double value) {
        return floor(value);
    }

    public static int floorDouble(double value) {
        return floor(value);
    }

    public static float sqrt(double value) {
        return (float) Math.sqrt(value);
    }

    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float fastSin(float value) {
        return (float) Math.sin(value);
    }

    public static float fastCos(float value) {
        return (float) Math.cos(value);
    }

    public static float abs(float value) {
        return value >= 0.0F ? value : -value;
    }

    /**
     * Base-2 logarithm rounded down, for positive values: log2(8) = 3, log2(9) = 3.
     */
    public static int log2(int value) {
        return 31 - Integer.numberOfLeadingZeros(value);
    }

    /**
     * Smallest power of two not below the value, for values from 1 to 2^30: 30000000 gives 33554432.
     */
    public static int ceilPowerOfTwo(int value) {
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }
}
