/*
 * Builds each cell of the requested area from the parent's value at the same world position, read
 * from a parent region fetched one cell larger on every side. When AreaUtil reports clear, values
 * are copied unchanged. Otherwise zero stays zero and any other value is replaced at random. visit
 * receives each cell's world coordinates before getValue is consulted.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockFirstFilter extends AreaLayer {

    private static final long seed
            = CachedNode.combine(0x5eb1d3e82e9bfdc4L ^ 0xa0c2f297204f0a69L,
                                 0x6b9868ad3caa2f61L ^ 0x1841fb4429c33227L,
                                 MethodHandles.lookup().lookupClass())
                        .findNext(0x27fe756d5372813dL ^ 0x27fe1d9374a54f19L);

    public BlockFirstFilter(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }

    @Override
    public int[] fetchRegion(int x, int y, int areaWidth, int areaHeight) {
        boolean clear = AreaUtil.isClear();
        int x0 = x - 1;
        int y0 = y - 1;
        int extWidth = areaWidth + 2;
        int extHeight = areaHeight + 2;
        // The fetched grid is extWidth wide, so interior cell (dx, dy) sits at dx + 1 + (dy + 1) *
        // extWidth; for a 3x2 area extWidth is 5 and cell (0,0) reads index 6.
        int[] input = parent.fetchRegion(x0, y0, extWidth, extHeight);
        int[] output = IntArrays.allocate(areaWidth * areaHeight);

        // When clear, the first row and column are processed even for an empty area.
        for (int dy = 0; dy < areaHeight || (dy == 0 && clear); dy++) {
            for (int dx = 0; dx < areaWidth || (dx == 0 && clear); dx++) {
                int value = input[dx + 1 + (dy + 1) * extWidth];
                long wx = x + dx;
                long wy = y + dy;
                // Runs for every cell, copied ones included, before any getValue call for that
                // cell.
                visit(wx, wy);
                if (clear) {
                    output[dx + dy * areaWidth] = value;
                } else if (value == 0) {
                    output[dx + dy * areaWidth] = 0;
                } else {
                    // A non-empty cell becomes 4, 3 or 1 by a roll out of six.
                    int roll = getValue(6);
                    // Since roll == 0 is tested first, roll <= 1 catches only roll 1, so 4 and 3
                    // each take one outcome and 1 takes all the rest.
                    if (roll == 0) {
                        output[dx + dy * areaWidth] = 4;
                    } else if (roll <= 1) {
                        output[dx + dy * areaWidth] = 3;
                    } else {
                        output[dx + dy * areaWidth] = 1;
                    }
                }
            }
        }

        return output;
    }
}
