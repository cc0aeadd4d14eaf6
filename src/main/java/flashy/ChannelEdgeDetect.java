/*
 * Marks boundaries in the parent map. Each output cell compares its parent value with its four
 * orthogonal neighbours, after folding values of 2 and above by parity. Interior cells get -1, and
 * cells where any neighbour differs get the plainsHills id.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ChannelEdgeDetect extends AreaLayer {
    private static final long key = CachedNode.name(0xa8ed1632eb37bcabL ^ 0xe2151bf3cd866678L,
            0x1a54e675bc5aa6bfL ^ 0x9d0385c7aeeaa932L, MethodHandles.lookup().lookupClass())
            .findNext(0x8bf663fc2ad2939cL ^ 0x8bf697f0155c9691L);
    public static boolean assertionsDisabled;

    @Override
    public int[] filter(int x, int y, int width, int height) {
        // The parent is asked for a one-cell border on every side, so parentWidth is width+2 and
        // output cell (fx,fy) has its centre at parent (fx+1,fy+1).
        int parentWidth = width + 2;
        Flags.flowFlag();
        int[] parentMap = parent.filter(x - 1, y - 1, parentWidth, height + 2);
        int[] out = IntArrays.allocate(width * height);
        for (int height0 = 0; height0 < height; height0++) {
            for (int width0 = 0; width0 < width; width0++) {
                // Left is one column before the centre and up is one row above it. With width 3,
                // output (0,0) reads left at 5, up at 1, centre at 6, right at 7 and down at 11.
                int left = wrapChannel(parentMap[width0 + (height0 + 1) * parentWidth]);
                int right = wrapChannel(parentMap[width0 + 2 + (height0 + 1) * parentWidth]);
                int up = wrapChannel(parentMap[width0 + 1 + height0 * parentWidth]);
                int down = wrapChannel(parentMap[width0 + 1 + (height0 + 2) * parentWidth]);
                int origin = wrapChannel(parentMap[width0 + 1 + (height0 + 1) * parentWidth]);
                // -1 where all four neighbours match the centre, otherwise an edge
                if (origin == left && origin == up && origin == right && origin == down) {
                    out[width0 + height0 * width] = -1;
                } else {
                    out[width0 + height0 * width] = Biome.plainsHills.biomeId;
                }
            }
        }
        return out;
    }

    // Values of 2 and above collapse to 2 or 3 by parity
    private int wrapChannel(int n) {
        // For example, 4 becomes 2 and 7 becomes 3, while 0, 1 and negative values pass through
        // unchanged. So two neighbours with different high values of the same parity count as
        // equal.
        if (n >= 2) {
            return 2 + (n & 1);
        }
        return n;
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }

    public ChannelEdgeDetect(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }
}
