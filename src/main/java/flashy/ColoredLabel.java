/*
 * Draws a clickable button as a filled rectangle with a centered text label, using the hover color
 * while isHovered reports true and the fill color otherwise. The constructor passes the bounds and
 * action to ActionButton and builds a ColorTextRenderer from a font resource. That font's name
 * comes from the static initializer, which derives a DES key, decrypts bytes and decodes them into
 * a string. Each onMove call records the position relative to the handler, then paints the box and
 * label at the coordinates it was given.
 */
package flashy;

import java.awt.Color;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ColoredLabel extends ActionButton
{
    /**
     * Assigned once by the static initializer and interned; each constructor uses it as the font
     * resource path.
     */
    private static final String fontName;
    private ColorTextRenderer renderer;
    private Color fillColor;
    private Color hoverColor;
    private String label;
    private Color textColor;
    /**
     * Long obtained from KeyDeriver at class initialization; XORed with two constants to form the
     * DES key bytes.
     */
    private static final long KEY_SEED;
    
    @Override
    public void onMove(final double posX, final double posY) {
        // The stored position is relative to the handler's origin, but the drawing below uses the
        // raw coordinates passed in.
        this.posX = posX - this.handler.getX();
        this.posY = posY - this.handler.getY();
        int color;
        if (this.isHovered()) {
            color = ColorPalette.cachedRgbAlpha(this.hoverColor.getRed(), this.hoverColor.getGreen(), this.hoverColor.getBlue(), this.hoverColor.getAlpha());
        }
        else {
            color = ColorPalette.cachedRgbAlpha(this.fillColor.getRed(), this.fillColor.getGreen(), this.fillColor.getBlue(), this.fillColor.getAlpha());
        }
        final int n = color;
        ShapeRenderer.drawRect(posX, posY, posX + this.width, posY + this.height, n);
        // The divisor 1 - (-1 >> 31) is 2, because an arithmetic right shift of -1 stays -1. The
        // label's center is therefore raised by half its rendered height, and x is the box's
        // horizontal center.
        this.renderer.drawCenteredString(this.label, posX + this.width / 2.0, posY + this.height / 2.0 - this.renderer.getHeight(this.label) / (1 - (-1 >> 31)), ColorPalette.cachedRgbAlpha(this.textColor.getRed(), this.textColor.getGreen(), this.textColor.getBlue(), this.textColor.getAlpha()));
    }
    
    public ColoredLabel(final Panel2 panel2, final Color fillColor, final Color hoverColor, final String label, final int n, final Color textColor, final double posX, final double posY, final double width, final double height, final Action action) {
        super(panel2, posX, posY, width, height, action);
        this.fillColor = fillColor;
        this.hoverColor = hoverColor;
        this.label = label;
        this.textColor = textColor;
        // n goes to createFont as its second argument; the renderer is built once per label and
        // reused on every draw.
        this.renderer = new ColorTextRenderer(FontRegistry.createFont(new ResourceLocation(ColoredLabel.fontName), n, 0)
            , true, true);
    }
    
    static {
        // Runs once when the class initializes, and fontName must be assigned here before any
        // constructor reads it.
        final KeyDeriver deriver = KeyDeriver.create(0x83bd457303227025L ^ 0x8829fa6ce576f4bfL, 0x33b1325ebf9cf7c4L ^ 0x5da7f417484cad7bL, MethodHandles.lookup().lookupClass());
        KEY_SEED = deriver.derive(0x3d8005fdeae080fcL ^ 0x3d80014a9378bc66L);
        try {
            // DESKeySpec takes the first eight of these big-endian bytes as the key.
            final DESKeySpec desKeySpec = new DESKeySpec(convertLongToBytes(ColoredLabel.KEY_SEED ^ 0x51734fd5ffdfc6caL ^ 0x51737f10e8f207e2L));
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final Cipher instance2 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = Cipher.DECRYPT_MODE;
            final SecretKey generateSecret = instance.generateSecret(desKeySpec);
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            instance2.init(decryptMode, generateSecret, ivParameterSpec);
            // The decrypted bytes go through decodeBytes rather than a charset decoder, and the
            // result is interned.
            fontName = decodeBytes(instance2.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable ex) {
            // Any failure, checked or not, is rethrown unchanged, so class initialization fails.
            throw sneakyThrow(ex);
        }
    }
    
    // big-endian bytes of the value, used as the DES key
    private static byte[] convertLongToBytes(final long value) {
        final byte[] bytes = new byte[8];
        bytes[0] = (byte)(value >>> 56);
        for (int i = 1; i < 8; ++i) {
            // Shifting left by i*8 drops the i higher bytes, then >>> 56 keeps the next one; for
            // 0x0102030405060708L this yields 1, 2, …, 8 in order.
            bytes[i] = (byte)(value << i * 8 >>> 56);
        }
        return bytes;
    }
    
    // decodes one-, two- and three-byte UTF-8 style sequences into chars
    private static String decodeBytes(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int b = 0xFF & bytes[i];
            // Values below 0xC0, including 0x80–0xBF, are copied as one char each. A lead below
            // 0xE0 combines 5 bits with 6 from the next byte, so 0xC3 0xA9 gives 0xE9. A
            // three-byte lead is used only when two bytes follow; otherwise it is skipped.
            if (b < 0xC0) {
                chars[count++] = (char) b;
            } else if (b < 0xE0) {
                final char high = (char) ((char) (b & 0x1F) << 6);
                ++i;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
            } else if (i < length - 2) {
                final char high = (char) ((char) (b & 0x0F) << 12);
                ++i;
                final char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
                ++i;
                chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
            }
        }
        // Each char consumes at least one byte, so the array is large enough, and count trims it
        // to the chars actually produced.
        return new String(chars, 0, count);
    }
    
    /**
     * Returns its argument as is.
     */
    private static GameException wrapException(final GameException ex) {
        return ex;
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked, so any Throwable, including checked
        // ones, is thrown without a throws clause. The method never returns, and its return type
        // lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
