/*
 * A button subclass that draws a square icon centred on a translucent dark rectangle and lifts
 * both by one or two pixels while hovered. Its render call removes a layer built from a
 * class-level resource path. A static initializer builds that path once, at class load, by
 * DES-decrypting a constant under a key taken from key24 and then unpacking the bytes into
 * characters. The draw method records the hover state that isHovered returns, while contains does
 * its own hit test.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Label extends Button
{
    /**
     * Computed once at class initialization; the methods below combine it with constants into
     * locals.
     */
    private static final long key24 = flashy.KeyDeriver.combine(0xc64cbc984ae1ffe5L ^ 0x2d8dc699a8eb4542L, 0x69ff421cba8b7568L ^ 0xfd75b27dc5cba22cL, MethodHandles.lookup().lookupClass()).findNext(0xbef73587472bf7fdL ^ 0xbef77c7324589567L);
    private static final String text2;

    private final int size;
    private final ResourceLocation icon;

    // Decrypts the class's string constant with a DES key derived from key24.
    static {
        try {
            final long keyMask = key24 ^ 0xf9ebebbaf412064eL ^ 0xf9eba6519498a257L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // The 64-bit mask is split big-endian: the loop's shift left by 8*i, then unsigned
            // right by 56, isolates byte i, so i=1 yields bits 55..48.
            keyBytes[0] = (byte)(keyMask >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte)(keyMask << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and CBC here uses an IV of eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // ISO-8859-1 maps each char to one byte of the same value, so the ciphertext bytes
            // reach doFinal unchanged.
            text2 = readPackedChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable throwable) {
            // Any failure here aborts initialization of the class.
            throw rethrow(throwable);
        }
    }

    public Label(final int xOrigin, final int yOrigin, final int width, final int height, final int size, final ResourceLocation resourceLocation, final int renderSize) {
        // The size argument goes only to the superclass; the field size receives renderSize, the
        // icon's drawn edge length.
        super(xOrigin, yOrigin, width, height, size, "");
        this.icon = resourceLocation;
        this.size = renderSize;
    }

    @Override
    protected int getTextureOffset(final boolean b) {
        final long n = flashy.Label.key24 ^ 0xafd8eac377e05a3fL ^ 0xafd897c3b47953aaL;
        int n2 = 1;
        if (!this.enabled) {
            n2 = 0;
        }
        else if (b) {
            n2 = 2;
        }
        return n2;
    }

    @Override
    public int getWidth() {
        return super.width;
    }

    @Override
    public void mouseMoved(final int n, final int n2) {
    }

    @Override
    protected void drawOverlay(final GameClient2 gameClient2, final int n, final int n2) {
    }

    @Override
    public void setWidth(final int width) {
        super.width = width;
    }

    @Override
    public void render(final AssetManifestLoader assetManifestLoader) {
        final long n = flashy.Label.key24 ^ 0xafa00907008629f3L ^ 0xafa057a5b6802a74L;
        assetManifestLoader.removeLayer(ComponentFactory.create(new ResourceLocation(flashy.Label.text2), 1.0f));
    }

    @Override
    public void draw(final GameClient2 gameClient2, final int n, final int n2) {
        final long n3 = flashy.Label.key24 ^ 0xb1080247f5721aedL ^ 0xb108324f60bc82ddL;
        final boolean flag = Flags.check();
        if (flag || this.visible) {
            // The usual test is half-open, so with x=10 and width=20 a cursor at 10 through 29
            // counts, but not 30.
            final boolean hovered = flag ? n < this.x : (n >= this.x && n2 >= this.y && n < this.x + this.width && n2 < this.y + this.height);
            this.hovered = hovered;
            // A hovered button is drawn lifted by a few pixels.
            ShapeRenderer.drawRect(this.x, this.y - (this.hovered ? (flag ? 1 : 2) : 0), this.x + this.width, this.y + this.height - (this.hovered ? (flag ? 1 : 2) : 0), ColorPalette.cachedRgbAlpha(10, 10, 10, 150));
            GlStateManager.color(1.0f, 1.0f, 1.0f, this.hovered ? 0.85f : 0.5f);
            // Integer halves centre the icon: with width 20 and size 16 it starts at x+10-8 = x+2.
            ShapeRenderer.drawTexturedRect(this.icon, this.x + this.width / 2 - this.size / 2, this.y + this.height / 2 - this.size / 2 - (this.hovered ? (flag ? 1 : 2) : 0), this.size, this.size);
        }
    }

    @Override
    public void onScroll(final int n, final int n2) {
    }

    @Override
    public boolean contains(final GameClient2 gameClient2, final int n, final int n2) {
        final long n3 = flashy.Label.key24 ^ 0x3ddc2e560db5b41cL ^ 0x3ddc587f20f9918fL;
        // Unlike draw, this requires enabled as well as visible and leaves the hovered field
        // untouched.
        if (this.enabled && this.visible) {
            if (n >= this.x && n2 >= this.y && n < this.x + this.width && n2 < this.y + this.height) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHovered() {
        return this.hovered;
    }

    // Decodes one-, two- and three-byte packed character sequences.
    private static String readPackedChars(final byte[] array) {
        int n = 0;
        final int length = array.length;
        final char[] array2 = new char[length];
        int n2 = 0;
        while (n2 < length) {
            // Masking makes the byte unsigned, 0 to 255.
            final int n3 = 0xFF & array[n2];
            // Bytes below 192, including 128 to 191, become one character as they stand.
            if (n3 < 192) {
                array2[n++] = (char)n3;
            }
            else if (n3 < 224) {
                // Two-byte form: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
                final char high = (char)((char)(n3 & 0x1F) << 6);
                array2[n++] = (char)(high | (char)(array[++n2] & 0x3F));
            }
            else if (n2 < length - 2) {
                final char high = (char)((char)(n3 & 0xF) << 12);
                final char middle = (char)(high | (char)(array[++n2] & 0x3F) << 6);
                array2[n++] = (char)(middle | (char)(array[++n2] & 0x3F));
            }
            ++n2;
        }
        // Only the n characters written are kept, so the string may be shorter than the input.
        return new String(array2, 0, n);
    }

    /**
     * T is inferred unchecked, letting checked throwables pass undeclared; the return type lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
}
