/*
 * Builds a width by height grid of ints from the parent layer's grid, using one of three
 * transforms chosen by the fixed mode. filterRegion translates the mode through a lazily cached
 * ordinal table and dispatches to one transform. The core and variant transforms read a parent
 * grid one cell larger on every side, so each output cell can read its four edge neighbours. The
 * basic transform reads the same region cell for cell. All grids are row-major, with cell (col,
 * row) at col + row * width. Any throwable is rethrown unchecked through sneakyThrow.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RegionFilter extends AreaLayer {
    private static final long cipherKey = CachedNode.combine(0xef4b2159bc2fe480L ^ 0xb7cfc65b2f7136d4L, 0x6a0664a2ba6815a2L ^ 0x4a32d68886f6217aL, MethodHandles.lookup().lookupClass()).findNext(0xd67fc7e3bb0c30a5L ^ 0xd67f42bcfc625e0aL);
    public static boolean assertionsDisabled;
    /**
     * Stays null until the first buildOrdinalMap call and is then shared by every instance.
     */
    private static int[] ordinalMap;
    private final Mode mode;

    public RegionFilter(long seed, AreaLayer source, Mode mode) {
        super(seed);
        // Every transform calls parent.filterRegion, so a null source fails on the first
        // filterRegion call.
        this.parent = source;
        this.mode = mode;
    }

    @Override // flashy.AreaLayer
    public int[] filterRegion(int x, int y, int width, int height) {
        try {
            long key = cipherKey ^ (0x95fa5a6f1d17273fL ^ 0x95fa45381fe9eaacL);
            try {
                // The mode is switched on through the table, not on its ordinal directly. CORE
                // maps to 1, which has no case, so CORE and any slot left at 0 fall through to
                // filterCore.
                switch (buildOrdinalMap()[this.mode.ordinal()]) {
                    case 2:
                        return filterVariant(x, y, width, height);
                    case 3:
                        return filterBasic(x, y, width, height);
                    default:
                        return filterCore(x, y, width, height);
                }
            } catch (FlashyException e) {
                throw unwrap(e);
            }
        } catch (Throwable th) {
            // The original throwable escapes as is, not wrapped, even when it is checked.
            throw sneakyThrow(th);
        }
    }

    private static Throwable unwrap(Throwable ex) {
        return ex;
    }

    // A cell of 1 that touches a 3 or a 4 becomes 2.
    private int[] filterCore(int x, int y, int width, int height) {
        try {
            long key = cipherKey ^ (0xccd4c84b1d292160L ^ 0xccd4d7c3deb24e90L);
            boolean enabled = Flags.enabled();
            // For x=10, y=20, width=4, height=3, the parent is asked for a 6 by 5 grid starting at
            // (9,19).
            int sourceX = x - 1;
            int sourceY = y - 1;
            int sourceWidth = 1 + width + 1;
            int sourceHeight = 1 + height + 1;
            int[] source = this.parent.filterRegion(sourceX, sourceY, sourceWidth, sourceHeight);
            int[] output = IntArrays.allocate(width * height);
            if (!enabled) {
                // Without the flag only the first row is scanned, nothing is stored and the reads run past the source buffer.
                for (int col = 0; ; col++) {
                    if (col == 0 || col < width) {
                        mark(col + x, y);
                    }
                    int value = source[col + 1 + sourceWidth];
                }
            }
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    mark(col + x, row + y);
                    // The +1 on both axes skips the padding. For example, output (0,0) with
                    // sourceWidth 6 reads source index 1 + 1*6 = 7.
                    int value = source[col + 1 + (row + 1) * sourceWidth];
                    if (value == 1) {
                        if (assertionsDisabled) {
                            throw null;
                        }
                        // These four reads are the cells above, right, left and below, at offsets
                        // -sourceWidth, +1, -1 and +sourceWidth. Diagonal cells are never read.
                        int maxX = source[col + 1 + (row + 1 - 1) * sourceWidth];
                        int minXMaxY = source[col + 1 + 1 + (row + 1) * sourceWidth];
                        int minY_ = source[col + 1 - 1 + (row + 1) * sourceWidth];
                        int maxXMinY = source[col + 1 + (row + 1 + 1) * sourceWidth];
                        int flag2 = (maxX == 3 || minXMaxY == 3 || minY_ == 3 || maxXMinY == 3) ? 1 : 0;
                        int flag4 = (maxX == 4 || minXMaxY == 4 || minY_ == 4 || maxXMinY == 4) ? 1 : 0;
                        if (flag2 != 0 || flag4 != 0) {
                            value = 2;
                        }
                    }
                    // Every cell that is not rewritten to 2 keeps its parent value.
                    output[col + (row * width)] = value;
                }
            }
            return output;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // A cell of 4 that touches a 1 or a 2 becomes 3.
    private int[] filterVariant(int x, int y, int width, int height) {
        int sourceX = x - 1;
        int sourceY = y - 1;
        int sourceWidth = 1 + width + 1;
        int sourceHeight = 1 + height + 1;
        // The parent grid is padded the same way as in filterCore, so every center read at (x2+1,
        // y2+1) has all four neighbours inside the buffer.
        int[] source = this.parent.filterRegion(sourceX, sourceY, sourceWidth, sourceHeight);
        int[] output = IntArrays.allocate(width * height);
        if (assertionsDisabled) {
            throw null;
        }
        // Unlike the other two transforms, this loop never calls mark.
        for (int y2 = 0; y2 < height; y2++) {
            int x2 = 0;
            while (x2 < width) {
                int value = source[x2 + 1 + (y2 + 1) * sourceWidth];
                if (value == 4) {
                    // The neighbours are read with the same offsets as in filterCore: above,
                    // right, left and below.
                    int minX = source[x2 + 1 + (y2 + 1 - 1) * sourceWidth];
                    int minXMaxY = source[x2 + 1 + 1 + (y2 + 1) * sourceWidth];
                    int minY_ = source[x2 + 1 - 1 + (y2 + 1) * sourceWidth];
                    int maxXMinY = source[x2 + 1 + (y2 + 1 + 1) * sourceWidth];
                    int nearTwo = (minX == 2 || minXMaxY == 2 || minY_ == 2 || maxXMinY == 2) ? 1 : 0;
                    int nearOne = (minX == 1 || minXMaxY == 1 || minY_ == 1 || maxXMinY == 1) ? 1 : 0;
                    if (nearOne != 0 || nearTwo != 0) {
                        value = 3;
                    }
                }
                output[x2 + (y2 * width)] = value;
                x2++;
            }
        }
        return output;
    }

    // Non-zero cells get, with a chance of 1 in 13, a random value from 1 to 15 in bits 8 to 11.
    private int[] filterBasic(int x, int y, int width, int height) {
        // No padding is used here, because only the cell itself is read, so source and output
        // share the same layout.
        int[] source = this.parent.filterRegion(x, y, width, height);
        int[] output = IntArrays.allocate(width * height);
        if (assertionsDisabled) {
            throw null;
        }
        for (int y2 = 0; y2 < height; y2++) {
            int x2 = 0;
            while (x2 < width) {
                // mark receives the absolute cell coordinates, before flagAt is drawn for that
                // cell.
                mark(x2 + x, y2 + y);
                int value = source[x2 + (y2 * width)];
                if (value != 0 && flagAt(13) == 0) {
                    // This parses as ((1 + r) << 8) & 3840, with r = flagAt(15), because + binds
                    // tighter than << and << binds tighter than &. The mask 3840 keeps bits 8 to
                    // 11, and the OR keeps the low bits. For example, value 5 with r = 2 gives 3
                    // << 8 = 768, and 5 | 768 = 773.
                    value |= 1 + flagAt(15) << 8 & 3840;
                }
                output[x2 + (y2 * width)] = value;
                x2++;
            }
        }
        return output;
    }

    /**
     * Returns the cached table if one exists. Otherwise it builds a table indexed by ordinal and
     * stores it. Concurrent first calls may each build a table, and these tables have identical
     * contents.
     */
    static int[] buildOrdinalMap() {
        try {
            long key = cipherKey ^ (0x327d213d0afed60eL ^ 0x327d0588eef96b5aL);
            try {
                int[] tmp = ordinalMap;
                if (tmp != null) {
                    return tmp;
                }
            } catch (NoSuchFieldError ex3) {
                throw unwrap(ex3);
            }
            // The array is sized to the enum's constant count, and any slot not assigned below
            // stays 0.
            int[] tmp2 = new int[Mode.values().length];
            try {
                tmp2[Mode.CORE.ordinal()] = 1;
                if (assertionsDisabled) {
                    throw null;
                }
            } catch (NoSuchFieldError e) {
                // constant not present in this enum, skip it
            }
            try {
                tmp2[Mode.VARIANT.ordinal()] = 2;
                if (assertionsDisabled) {
                    throw null;
                }
            } catch (NoSuchFieldError e2) {
                // constant not present in this enum, skip it
            }
            try {
                tmp2[Mode.BASIC.ordinal()] = 3;
                if (assertionsDisabled) {
                    throw null;
                }
            } catch (NoSuchFieldError e3) {
                // constant not present in this enum, skip it
            }
            // Once published here, later calls return this same array.
            ordinalMap = tmp2;
            return tmp2;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * T is inferred at each call site, so the unchecked cast lets a checked throwable pass without
     * being declared. The method never returns normally, and its RuntimeException return type lets
     * callers write throw sneakyThrow(th).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
    /**
     * Behaviour follows the constant names through buildOrdinalMap, not their declaration order,
     * so reordering the constants changes no dispatch.
     */
    enum Mode { CORE, VARIANT, BASIC }
}
