/*
 * Copies the parent map cell by cell, except that a desertLakes cell is replaced with the
 * desertLakes id plus 128 when a position-seeded nextInt(57) roll comes up 0. No other value is
 * ever altered.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ColorKeyMatch extends AreaLayer {
    private static final long key = CachedNode.name(0x980c739f6c2bc13dL ^ 0x10d70eaec08691f5L,
            0xb453350679d13034L ^ 0xae0ab67870f8436eL, MethodHandles.lookup().lookupClass())
            .findNext(0x9311130e8e72708dL ^ 0x931188b44a2a5512L);
    public static boolean assertionsDisabled;

    private static FlashyException rethrow(FlashyException ex) {
        return ex;
    }

    public ColorKeyMatch(long seed, AreaLayer parent) {
        super(seed);
        this.parent = parent;
    }

    @Override
    public int[] filter(int x, int y, int width, int height) {
        // The parent is fetched with a one-cell border even though only the centre of each window
        // is read. That is why the index below is fx+1+(fy+1)*(width+2) rather than fx+fy*width.
        int[] parentMap = parent.filter(x - 1, y - 1, width + 2, height + 2);
        int[] out = IntArrays.allocate(width * height);
        Flags.flowFlag();
        for (int fy = 0; fy < height; fy++) {
            for (int fx = 0; fx < width; fx++) {
                initPositionSeed(fx + x, fy + y);
                int color = parentMap[fx + 1 + (fy + 1) * (width + 2)];
                // The roll is drawn for every cell before the colour test, so a draw is made
                // whatever the cell's colour is.
                int roll = nextInt(57);
                // Rarely shift desert cells to their +128 variant
                if (roll == 0 && color == Biome.desertLakes.biomeId) {
                    out[fx + fy * width] = Biome.desertLakes.biomeId + 128;
                } else {
                    out[fx + fy * width] = color;
                }
            }
        }
        return out;
    }
}
