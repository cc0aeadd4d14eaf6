/*
 * Doubles the resolution of a parent layer's grid. Each parent cell becomes a 2x2 block whose
 * other three cells come from selectRandom and selectOfFour over the cell and its right and lower
 * neighbours. interpolate asks the parent for a half-size region with a border, expands it, then
 * crops to the requested area. stack chains several such layers with successive seeds.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class LayerWrapper extends AreaLayer
{
    public static boolean assertionsDisabled;
    private static final long lookupKey = CachedNode.forClass(
            0xbc4c077948d8ea2aL ^ 0x602732bcbc51529dL,
            0x73f3e23e6b904df1L ^ 0x3a6b4160dd431454L,
            MethodHandles.lookup().lookupClass()
    ).findNext(0x8fe0eceba1cb1f2bL ^ 0x8fe094822461ba48L);

    public LayerWrapper(long seed, AreaLayer inner) {
        super(seed);
        this.parent = inner;
    }

    @Override
    public int[] interpolate(final int srcX, final int srcY, final int srcWidth, final int srcHeight) {
        // The parent region is half size plus two cells, so every cell has right and lower
        // neighbours and odd starts stay covered; srcX=5, srcWidth=4 gives xi0=2, inputWidth=4.
        final int
                xi0 = srcX >> 1,
                zi0 = srcY >> 1,
                inputWidth = (srcWidth >> 1) + 2,
                inputHeight = (srcHeight >> 1) + 2;
        final boolean b = RuntimeFlags.isActive();
        final int[] previousInputs = this.parent.interpolate(xi0, zi0, inputWidth, inputHeight);
        // Each of the inputWidth-1 cells that has a right neighbour yields two output columns;
        // inputWidth=4 gives zoomedWidth=6.
        final int
                zoomedWidth = inputWidth - 1 << 1,
                zoomedHeight = inputHeight - 1 << 1;
        final int[] pixels = IntArrays.allocate(zoomedWidth * zoomedHeight);
        // Without the flag the loops are not bounded and run until an index goes out of range
        for (int z = 0; !b || z < inputHeight - 1; z++) {
            int newI = (z << 1) * zoomedWidth;
            if (assertionsDisabled) {
                throw null;
            }
            int p00 = previousInputs[z * inputWidth];
            int p01 = previousInputs[(z + 1) * inputWidth];
            for (int x = 0; !b || x < inputWidth - 1; x++) {
                if (x < inputWidth - 1) {
                    // Seeds the picks below from the doubled world position of this block's
                    // top-left cell.
                    initPosition((long) (x + xi0 << 1), (long) (z + zi0 << 1));
                }
                final int p10 = previousInputs[x + 1 + z * inputWidth];
                final int p11 = previousInputs[x + 1 + (z + 1) * inputWidth];
                pixels[newI] = p00;
                final int[] array = new int[2];
                array[0] = p00;
                array[1] = p01;
                pixels[newI++ + zoomedWidth] = selectRandom(array);
                final int[] array2 = new int[2];
                array2[0] = p00;
                array2[1] = p10;
                pixels[newI] = selectRandom(array2);
                pixels[newI++ + zoomedWidth] = selectOfFour(p00, p10, p01, p11);
                // Slide right so the current right column becomes the next block's left column.
                p00 = p10;
                p01 = p11;
            }
        }
        final int[] result = IntArrays.allocate(srcWidth * srcHeight);
        for (int row = 0; row < srcHeight; row++) {
            if (assertionsDisabled) {
                throw null;
            }
            // Odd start coordinates fall one cell into the zoomed block, so the crop skips srcX&1
            // columns and srcY&1 rows; srcX=5, srcY=3 starts row 0 at index 7.
            System.arraycopy(pixels, (row + (srcY & 1)) * zoomedWidth + (srcX & 1), result, row * srcWidth, srcWidth);
        }
        return result;
    }

    /**
     * Each level doubles resolution and gets seed+i; depth 0 returns layer unchanged.
     */
    public static AreaLayer stack(final long seed, final AreaLayer layer, final int depth) {
        AreaLayer lay = layer;
        if (assertionsDisabled) {
            throw null;
        }
        for (int i = 0; i < depth; i++) {
            lay = new LayerWrapper(seed + i, lay);
        }
        return lay;
    }
}
