/*
 * Builds an int grid for a rectangular area by asking the parent layer for the same area widened
 * by one cell on every side. Each output cell comes from the matching parent cell and its four
 * diagonal neighbours. When RuntimeFlags is enabled, an empty cell beside a filled diagonal may
 * copy one of those diagonals, and a filled cell beside an empty diagonal may be cleared, though
 * value 4 survives either case. The generator is reseeded from each cell's world coordinates
 * before its draws.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlurFilter
extends AreaLayer {
    public static boolean assertionsDisabled;
    private static final long seed;

    static {
        seed = CachedNode.combine(0xee2b430955de9476L ^ 0x2c8e8824fe6af9aaL, 0x96a5e4b599e6dc81L ^ 0xd4d7263559cfabb4L, MethodHandles.lookup().lookupClass()).findNext(0xc691b3675bed84aaL ^ 0xc691b3bc08e51abfL);
    }

    /**
     * The given layer becomes the source that filterRegion samples, and the long goes to the
     * superclass unchanged.
     */
    public BlurFilter(long l, AreaLayer areaLayer) {
        super(l);
        this.parent = areaLayer;
    }

    @Override
    public int[] filterRegion(int x, int z, int width, int height) {
        long l = seed ^ (0x7a2a424090ac9205L ^ 0x7a2a31c83a3d682cL);
        // The one-cell margin gives every output cell all four diagonals, so for width 16 each
        // parent row holds 18 cells.
        int parentX = x - 1;
        int parentZ = z - 1;
        int parentWidth = width + 2;
        int parentHeight = height + 2;
        boolean active = RuntimeFlags.isEnabled();
        int[] input = this.parent.filterRegion(parentX, parentZ, parentWidth, parentHeight);
        int[] output = IntArrays.obtain(width * height);
        int row = 0;
        // when inactive, the first row and column are entered without a bounds check
        boolean checkRow = active;
        while (true) {
            if (checkRow && row >= height) {
                return output;
            }
            int col = 0;
            boolean checkCol = active;
            while (!checkCol || col < width) {
                // Output cell (col, row) sits at parent cell (col+1, row+1), so the diagonals are
                // at offsets 0 and 2; with parentWidth 18 and col = row = 0, the center is index
                // 19.
                int topLeft = input[col + 0 + (row + 0) * parentWidth];
                int topRight = input[col + 2 + (row + 0) * parentWidth];
                int bottomLeft = input[col + 0 + (row + 2) * parentWidth];
                int bottomRight = input[col + 2 + (row + 2) * parentWidth];
                int center = input[col + 1 + (row + 1) * parentWidth];
                this.setPositionSeed((long) (col + x), (long) (row + z));
                int index = col + row * width;
                if (assertionsDisabled && (!active || center >= 0)) {
                    throw null;
                }
                if (!active) {
                    // with the flag off every cell is cleared
                    output[index] = 0;
                } else if (center == 0 && (topLeft != 0 || topRight != 0 || bottomLeft != 0 || bottomRight != 0)) {
                    // empty cell next to filled corners: pick one of them at random
                    int bound = 1;
                    int value = 1;
                    // bound grows only for nonzero corners, so the k-th filled diagonal is drawn
                    // against bound k and replaces the earlier pick on zero; with two filled
                    // corners, the second wins when nextInt(2) is 0.
                    if (topLeft != 0 && this.nextInt(bound++) == 0) {
                        value = topLeft;
                    }
                    if (topRight != 0 && this.nextInt(bound++) == 0) {
                        value = topRight;
                    }
                    if (bottomLeft != 0 && this.nextInt(bound++) == 0) {
                        value = bottomLeft;
                    }
                    if (bottomRight != 0 && this.nextInt(bound++) == 0) {
                        value = bottomRight;
                    }
                    // The chosen value is written on one draw in three; otherwise the cell becomes
                    // 0 unless the chosen value is 4.
                    if (this.nextInt(3) == 0) {
                        output[index] = value;
                    } else if (value == 4) {
                        output[index] = 4;
                    } else {
                        output[index] = 0;
                    }
                } else if (center > 0 && (topLeft == 0 || topRight == 0 || bottomLeft == 0 || bottomRight == 0)) {
                    // filled cell next to an empty corner may be cleared
                    if (this.nextInt(5) == 0) {
                        output[index] = center == 4 ? 4 : 0;
                    } else {
                        output[index] = center;
                    }
                } else {
                    output[index] = center;
                }
                col++;
                checkCol = true;
            }
            row++;
            checkRow = true;
        }
    }
}
