/*
 * Reads the parent over exactly the same rectangle, with no border. Every positive value is
 * replaced with a random number seeded from the cell's world position, and zero or negative cells
 * become 0.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class PositiveBoost extends AreaLayer {
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.name(0x880c89452cd758cbL ^ 0x4c552bb2208abd0cL,
            0x85fffdcb5a65da39L ^ 0xb38a9dab0b155b7cL, MethodHandles.lookup().lookupClass())
            .findNext(0x2086d9cd89a7cf91L ^ 0x20865ed420c01a9dL);

    @Override
    public int[] filter(int x, int y, int width, int height) {
        Flags.flowFlag();
        int[] parentMap = parent.filter(x, y, width, height);
        int[] out = IntArrays.allocate(width * height);
        for (int fy = 0; fy < height; fy++) {
            for (int fx = 0; fx < width; fx++) {
                initPositionSeed(fx + x, fy + y);
                int idx = fx + fy * width;
                int value = parentMap[fx + fy * width];
                boolean isActive = value > 0;
                // Active cells get nextInt(299999)+2. With a draw from 0 to 299998 this spans 2 to
                // 300000, so an active cell never becomes 0 or 1.
                out[idx] = isActive ? nextInt(299999) + 2 : 0;
            }
        }
        return out;
    }

    public PositiveBoost(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }
}
