/*
 * Builds a random mask over the requested rectangle without reading any parent layer. Each cell is
 * set to 1 on a one-in-ten draw and 0 otherwise. The world origin is then forced to 1 when it
 * falls inside the rectangle.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BorderFill extends AreaLayer {
    private static final long key = CachedNode.name(0x87e3e5cf56067ad9L ^ 0xfed23c61786ab911L,
            0x9dc7f803878a66e5L ^ 0x7d415ae513bd841cL, MethodHandles.lookup().lookupClass())
            .findNext(0x794cd117ef97ca36L ^ 0x794cb177536ba7ecL);
    public static boolean assertionsDisabled;

    @Override
    public int[] filter(int x, int y, int width, int height) {
        Flags.altFlowFlag();
        int[] out = IntArrays.allocate(width * height);

        // One cell in ten becomes 1, the rest 0
        for (int fy = 0; fy < height; fy++) {
            for (int fx = 0; fx < width; fx++) {
                // Seeding from the world position rather than the loop index makes a cell's value
                // the same whatever window it is requested in.
                initPositionSeed(x + fx, y + fy);
                out[fx + fy * width] = nextInt(10) == 0 ? 1 : 0;
            }
        }

        // The origin is always 1 when it lies inside the requested area
        if (x <= -width) {
            return out;
        }
        if (x > 0) {
            return out;
        }
        if (y <= -height) {
            return out;
        }
        if (y > 0) {
            return out;
        }
        // With x=-3, y=-2 and width=5, the origin is at column 3, row 2, which is index 3+2*5=13.
        out[-x + -y * width] = 1;
        return out;
    }

    public BorderFill(long seed) {
        super(seed);
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }
}
