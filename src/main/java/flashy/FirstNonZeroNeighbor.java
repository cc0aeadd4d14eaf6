/*
 * Fills isolated empty spots in the parent map. The parent is read with a one-cell border, and
 * each output cell starts as a copy of its parent centre. A centre that is 0, with all four
 * orthogonal neighbours also 0, may then be turned to 1 by a coin flip seeded from the cell's
 * world position.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FirstNonZeroNeighbor extends AreaLayer {
    public static boolean assertionsDisabled;
    private static final long key = CachedNode.name(0xe54367ded6fdaeffL ^ 0xac4503230fe8882L,
            0x84d71207d7b292b1L ^ 0x2c1522c4d04d7c65L, MethodHandles.lookup().lookupClass())
            .findNext(0x8f4abf23e8a301f3L ^ 0x8f4ae67e111092ebL);

    public FirstNonZeroNeighbor(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }

    @Override
    public int[] filter(int x, int y, int width, int height) {
        Flags.flowFlag();
        int parentX = x - 1;
        int parentY = y - 1;
        int parentWidth = width + 2;
        int[] parentMap = parent.filter(parentX, parentY, parentWidth, height + 2);
        int[] out = IntArrays.allocate(width * height);
        for (int fy = 0; fy < height; fy++) {
            for (int fx = 0; fx < width; fx++) {
                int up = parentMap[fx + 1 + fy * (width + 2)];
                int right = parentMap[fx + 2 + (fy + 1) * (width + 2)];
                int left = parentMap[fx + (fy + 1) * (width + 2)];
                int down = parentMap[fx + 1 + (fy + 2) * (width + 2)];
                // The centre sits at (fx+1,fy+1) in the padded map. With width 4, output (0,0)
                // reads centre 7, up 1, left 6, right 8 and down 13.
                int center = parentMap[fx + 1 + (fy + 1) * parentWidth];
                out[fx + fy * width] = center;
                initPositionSeed(fx + x, fy + y);
                // A cell surrounded only by zeros becomes 1 half of the time
                if (center == 0 && up == 0 && right == 0 && left == 0 && down == 0 && nextInt(2) == 0) {
                    out[fx + fy * width] = 1;
                }
            }
        }
        return out;
    }

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }
}
