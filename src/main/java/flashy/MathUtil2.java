package flashy;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Static math and parsing helpers that forward to {@link FastMath}; {@link #isEmpty(String)}
 * uses Commons Lang.
 */
public class MathUtil2 {
    public static int abs(int value) {
        return FastMath.absInt(value);
    }

    public static int ceilMultiple(int number, int multiple) {
        return FastMath.roundUpToMultiple(number, multiple);
    }

    public static float fastCos(float value) {
        return FastMath.fastCos(value);
    }

    public static int floorDiv(int x, int y) {
        return FastMath.floorDiv(x, y);
    }

    public static double average(long[] values) {
        return FastMath.average(values);
    }

    public static float randomFloat(Random random, float min, float max) {
        return FastMath.randomFloat(random, min, max);
    }

    public static double wrapDegreesDouble(double value) {
        return FastMath.wrapDegreesDouble(value);
    }

    public static int ceilDouble(double value) {
        return FastMath.ceilDouble(value);
    }

    public static int floor(float f) {
        return FastMath.floor(f);
    }

    public static int randomInt(Random random, int min, int max) {
        return FastMath.randomInt(random, min, max);
    }

    public static int nextPowerOfTwo(int value) {
        return FastMath.nextPowerOfTwo(value);
    }

    public static float fastSin(float value) {
        return FastMath.fastSin(value);
    }

    public static float wrapDegrees(float value) {
        return FastMath.wrapDegrees(value);
    }

    public static int fastFloor(double n) {
        return FastMath.floorDouble(n);
    }

    public static float sqrt(double value) {
        return FastMath.sqrt(value);
    }

    public static long floorLong(double value) {
        return FastMath.floorLong(value);
    }

    public static double parseDoubleMin(String text, double defaultValue, double min) {
        return FastMath.parseDoubleClamped(text, defaultValue, min);
    }

    public static double randomDouble(Random random, double min, double max) {
        return FastMath.randomDouble(random, min, max);
    }

    public static double lerp(double start, double end, double delta) {
        return FastMath.lerp(start, end, delta);
    }

    public static double parseDoubleOr(String text, double defaultValue) {
        return FastMath.parseDoubleOr(text, defaultValue);
    }

    public static int clampInt(int value, int min, int max) {
        return FastMath.clampInt(value, min, max);
    }

    public static double maxAbs(double x, double y) {
        return FastMath.maxAbs(x, y);
    }

    public static double clampDouble(double value, double min, double max) {
        return FastMath.clampDouble(value, min, max);
    }

    public static int floorDouble(double value) {
        return FastMath.floorDouble(value);
    }

    public static int parseIntClamped(String text, int defaultValue, int min) {
        return FastMath.parseIntClamped(text, defaultValue, min);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static int ceil(float f) {
        return FastMath.ceil(f);
    }

    public static int fastAbsInt(double value) {
        return FastMath.fastAbsInt(value);
    }

    public static int parseIntOr(String text, int defaultValue) {
        return FastMath.parseIntOr(text, defaultValue);
    }

    public static int log2Ceil(int value) {
        return FastMath.log2Ceil(value);
    }

    public static float absFloat(float value) {
        return FastMath.absFloat(value);
    }

    public static float sqrtFloat(float f) {
        return FastMath.sqrtFloat(f);
    }

    public static float clampFloat(float v, float min, float max) {
        return FastMath.clampFloat(v, min, max);
    }

}
