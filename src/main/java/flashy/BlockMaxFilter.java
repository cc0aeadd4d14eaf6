/*
 * Copies the parent's values for the requested area, reading a parent region one cell larger on
 * every side so each cell also sees its four diagonal neighbours. When AreaUtil reports
 * initialized and the cell and all four diagonals are 0, a getValue(100) result of 0 replaces the
 * cell with the cold ocean biome id. visit gets each cell's world coordinates before that draw.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockMaxFilter extends AreaLayer {
    private static final long seed
            = CachedNode.combine(0x1769bc723c69d1aL ^ 0x2bfcb11a129ecb52L,
                                 0x377fa41a653c72d0L ^ 0xe6d5c0cbcf2fe158L,
                                 MethodHandles.lookup().lookupClass())
                        .findNext(0x2035d60d2445dfd8L ^ 0x2035eb300d2495adL);

    public BlockMaxFilter(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }

    @Override
    public int[] fetchRegion(int x, int y, int areaWidth, int areaHeight) {
        int x0 = x - 1;
        int y0 = y - 1;
        int extWidth = areaWidth + 2;
        boolean initialized = AreaUtil.isInitialized();
        int extHeight = areaHeight + 2;
        int[] input = parent.fetchRegion(x0, y0, extWidth, extHeight);
        int[] output = IntArrays.allocate(areaWidth * areaHeight);

        // When not initialized, the first row and column are processed even for an empty area.
        for (int dy = 0; dy < areaHeight || (dy == 0 && !initialized); dy++) {
            for (int dx = 0; dx < areaWidth || (dx == 0 && !initialized); dx++) {
                // Offsets into the extended grid: v0 top-left, v1 top-right, v2 bottom-left, v3
                // bottom-right diagonal, v4 the centre at the cell's own position; with extWidth
                // 4, cell (0,0) reads indices 0, 2, 8, 10 and 5.
                int v0 = input[dx + dy * extWidth];
                int v1 = input[dx + 2 + dy * extWidth];
                int v2 = input[dx + (dy + 2) * extWidth];
                int v3 = input[dx + 2 + (dy + 2) * extWidth];
                int v4 = input[dx + 1 + (dy + 1) * extWidth];

                long wx = x + dx;
                long wy = y + dy;
                visit(wx, wy);

                int biome = v4;
                // An empty cell whose four corners are empty too turns into cold ocean with a 1 in 100 chance.
                if (initialized && v4 == 0 && v0 == 0 && v1 == 0 && v2 == 0 && v3 == 0
                        && getValue(100) == 0) {
                    biome = Biome.coldOcean.biomeId;
                }
                output[dx + dy * areaWidth] = biome;
            }
        }

        return output;
    }
}
