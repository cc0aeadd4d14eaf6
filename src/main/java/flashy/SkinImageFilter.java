/*
 * Normalizes a skin image onto an ARGB canvas whose side is 64 times a power of two. filter sizes
 * the canvas to cover the source and draws the source into it. When the source is half as tall, it
 * rebuilds the lower half from mirrored copies. It then edits the pixel array region by region,
 * forcing some regions opaque and making others transparent unless they already hold translucency.
 * The canvas size and pixel array are instance fields shared with the region helpers, so those
 * helpers work only after filter has set them.
 */
package flashy;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.invoke.MethodHandles;

public class SkinImageFilter
implements ImageOp {
    private static final long key;
    /**
     * Canvas width, which is also the row stride used to index pixels.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Backing int array of the canvas raster, so writes to it change the returned image directly.
     */
    private int[] pixels;
    public static boolean disabled;
    private static final String decodedText;

    // makes every pixel in the region fully opaque
    private void setRegion(int x1, int y1, int x2, int y2) {
        int x = x1;
        while (x < x2) {
            int y = y1;
            while (y < y2) {
                // Row-major index, which holds because the canvas was created with width
                // scaledWidth.
                int n = x + y * this.scaledWidth;
                // OR with 0xFF000000 sets alpha to 255 and keeps the RGB bits.
                this.pixels[n] |= -16777216;
                ++y;
            }
            ++x;
        }
    }

    @Override
    public void onComplete() {
    }

    // true if any pixel in the region has an alpha below 128
    private boolean isRegionClear(int x1, int y1, int x2, int y2) {
        int x = x1;
        while (x < x2) {
            int y = y1;
            while (y < y2) {
                // Alpha is the top byte. Shifting by 24 and masking with 255 gives a value in
                // 0..255.
                if ((this.pixels[x + y * this.scaledWidth] >> 24 & 255) < 128) {
                    return true;
                }
                ++y;
            }
            ++x;
        }
        return false;
    }

    private static FlashyException getException(FlashyException exception) {
        return exception;
    }

    @Override
    public BufferedImage filter(BufferedImage source) {
        BufferedImage result;
        long mixedKey = key ^ (0x27f60a3c61e3548eL ^ 0x27f61b2558b463c1L);
        boolean active = Flags.isActive();
        try {
            if (active) {
                if (source == null) {
                    if (disabled) throw null;
                    return null;
                }
                // Reset on each call, so a larger earlier source does not enlarge this canvas.
                this.scaledWidth = 64;
                this.scaledHeight = 64;
            }
        }
        catch (FlashyException flashyException) {
            throw SkinImageFilter.getException(flashyException);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int scale = 1;
        boolean checkSize = active;
        // doubles the canvas and the scale until the canvas covers the source
        while (true) {
            int first;
            int second;
            // For a 128 by 64 source, 64 < 128 doubles the canvas to 128 square with scale 2. Then
            // 128 covers both dimensions and the loop breaks. A 64 by 32 source keeps the 64
            // square canvas and scale 1.
            if (checkSize) {
                if (this.scaledWidth < width) {
                    checkSize = false;
                    continue;
                }
                first = this.scaledHeight;
                second = height;
                if (active) {
                    if (first >= second) break;
                    checkSize = false;
                    continue;
                }
            } else {
                // Size and scale double together, so the canvas side stays 64 * scale, which the
                // region math below relies on.
                this.scaledWidth *= 2;
                this.scaledHeight *= 2;
                first = scale;
                second = 2;
                if (disabled) throw null;
            }
            scale = first * second;
            checkSize = true;
        }
        // Type 2 is TYPE_INT_ARGB, so the raster holds one packed ARGB int per pixel in a
        // DataBufferInt.
        BufferedImage bufferedImage = new BufferedImage(this.scaledWidth, this.scaledHeight, 2);
        Graphics graphics = bufferedImage.getGraphics();
        // Drawn at the origin, so any canvas area beyond the source stays fully transparent.
        graphics.drawImage(source, 0, 0, null);
        result = source;
        // When Flags is inactive, the source itself comes back with no region edits.
        if (!active) return result;
        // half-height source: fill the lower half with mirrored copies of the leg and arm areas
        if (result.getHeight() == 32 * scale) {
            // Each call copies from the canvas onto itself. A destination x1 greater than x2 flips
            // the copy horizontally. At scale 1, source block x 4..8, y 16..20 lands mirrored at x
            // 20..24, y 48..52.
            graphics.drawImage(bufferedImage, 24 * scale, 48 * scale, 20 * scale, 52 * scale, 4 * scale, 16 * scale, 8 * scale, 20 * scale, null);
            graphics.drawImage(bufferedImage, 28 * scale, 48 * scale, 24 * scale, 52 * scale, 8 * scale, 16 * scale, 12 * scale, 20 * scale, null);
            graphics.drawImage(bufferedImage, 20 * scale, 52 * scale, 16 * scale, 64 * scale, 8 * scale, 20 * scale, 12 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 24 * scale, 52 * scale, 20 * scale, 64 * scale, 4 * scale, 20 * scale, 8 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 28 * scale, 52 * scale, 24 * scale, 64 * scale, 0, 20 * scale, 4 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 32 * scale, 52 * scale, 28 * scale, 64 * scale, 12 * scale, 20 * scale, 16 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 40 * scale, 48 * scale, 36 * scale, 52 * scale, 44 * scale, 16 * scale, 48 * scale, 20 * scale, null);
            graphics.drawImage(bufferedImage, 44 * scale, 48 * scale, 40 * scale, 52 * scale, 48 * scale, 16 * scale, 52 * scale, 20 * scale, null);
            graphics.drawImage(bufferedImage, 36 * scale, 52 * scale, 32 * scale, 64 * scale, 48 * scale, 20 * scale, 52 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 40 * scale, 52 * scale, 36 * scale, 64 * scale, 44 * scale, 20 * scale, 48 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 44 * scale, 52 * scale, 40 * scale, 64 * scale, 40 * scale, 20 * scale, 44 * scale, 32 * scale, null);
            graphics.drawImage(bufferedImage, 48 * scale, 52 * scale, 44 * scale, 64 * scale, 52 * scale, 20 * scale, 56 * scale, 32 * scale, null);
        }
        graphics.dispose();
        // The helpers below read and write this array in place, editing bufferedImage itself.
        this.pixels = ((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData();
        // Regions are 64-unit skin coordinates multiplied by scale. setRegion areas end up opaque
        // whatever the source alpha was.
        this.setRegion(0, 0, 32 * scale, 16 * scale);
        // A clearRegion area becomes fully transparent only if every pixel in it has alpha of at
        // least 128.
        this.clearRegion(32 * scale, 0, 64 * scale, 32 * scale);
        this.setRegion(0, 16 * scale, 64 * scale, 32 * scale);
        this.clearRegion(0, 32 * scale, 16 * scale, 48 * scale);
        this.clearRegion(16 * scale, 32 * scale, 40 * scale, 48 * scale);
        this.clearRegion(40 * scale, 32 * scale, 56 * scale, 48 * scale);
        this.clearRegion(0, 48 * scale, 16 * scale, 64 * scale);
        this.setRegion(16 * scale, 48 * scale, 48 * scale, 64 * scale);
        this.clearRegion(48 * scale, 48 * scale, 64 * scale, 64 * scale);
        // The new canvas is returned; the source image is only read, never written.
        result = bufferedImage;
        return result;
    }

    // strips the alpha of the region unless it already contains translucent pixels
    private void clearRegion(int x1, int y1, int x2, int y2) {
        long mixedKey = key ^ (0xb0702862eac75be4L ^ 0xb070403c593b756dL);
        // A region holding any pixel with alpha below 128 is left exactly as it is.
        if (!this.isRegionClear(x1, y1, x2, y2)) {
            int x = x1;
            while (x < x2) {
                int y = y1;
                while (y < y2) {
                    int n = x + y * this.scaledWidth;
                    // AND with 0x00FFFFFF zeroes alpha but keeps the RGB bits.
                    this.pixels[n] &= 16777215;
                    ++y;
                }
                ++x;
            }
        }
    }

    static {
        key = KeyDerivation.forClass(0x1a94a7b037df4a95L ^ 0x3953e04520614c61L,
                0xf76b476cd263bc18L ^ 0x4539a191462631b8L, MethodHandles.lookup().lookupClass())
                .derive(0x9024c543687efe99L ^ 0x9024cea7eb77c6ffL);
        char[] cArray = "".toCharArray();
        int length = cArray.length;
        int index = 0;
        // XOR-decodes the embedded string; inputs of at most one char are decoded once before the bounds check
        boolean skipCheck = length <= 1;
        while (skipCheck || index < length) {
            skipCheck = false;
            int mask;
            // The mask cycles with index modulo 7, and each char is XORed with 93 XOR that mask.
            switch (index % 7) {
                case 0: {
                    mask = 121;
                    break;
                }
                case 1: {
                    mask = 97;
                    break;
                }
                case 2: {
                    mask = 49;
                    break;
                }
                case 3: {
                    mask = 4;
                    break;
                }
                case 4: {
                    mask = 97;
                    break;
                }
                case 5: {
                    mask = 92;
                    break;
                }
                default: {
                    mask = 12;
                }
            }
            cArray[index] = (char)(cArray[index] ^ (93 ^ mask));
            ++index;
        }
        decodedText = new String(cArray).intern();
    }
}
