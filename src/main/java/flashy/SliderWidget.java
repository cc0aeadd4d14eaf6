/*
 * A 150x20 button that holds a position fraction and maps it linearly onto minValue..maxValue. A
 * press inside the button (contains) sets the fraction from the mouse x and starts dragging; each
 * drawOverlay while dragging updates it again, and onScroll ends the drag. Each change rebuilds
 * the label and reports the new value to the Host, except setFractionFromPosition with notify
 * false. Labels come from the formatter when one is given, else from the translated key plus a
 * prefix decrypted when the class loads.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SliderWidget extends Button
{
    /**
     * Set by a hit in contains and cleared by onScroll; while true, drawOverlay follows the mouse
     * on every frame.
     */
    public boolean dragging;
    private final float minValue;
    private final float maxValue;
    /**
     * Kept in 0..1 by the mouse paths, while setFraction and setFractionFromPosition store their
     * result without clamping.
     */
    private float fraction;
    private String translationKey;
    private SliderFormatter formatter;
    private final Host target;
    private static final String VALUE_PREFIX;
    
    public float getFraction() {
        return this.fraction;
    }
    
    @Override
    protected int getTextureOffset(final boolean hovered) {
        return 0;
    }
    
    /**
     * Takes the fraction directly, with no range check, and always notifies the target.
     */
    public void setFraction(final float fraction) {
        this.fraction = fraction;
        this.text = this.buildLabel();
        this.target.onValueChanged(this.index, this.getValue());
    }
    
    private String buildLabel() {
        if (this.formatter == null) {
            return String.valueOf(Translations.translateFormat(this.translationKey, new Object[0])) + SliderWidget.VALUE_PREFIX + this.getValue();
        }
        return this.formatter.formatValue(this.index, Translations.translateFormat(this.translationKey, new Object[0]), this.getValue());
    }
    
    @Override
    public void onScroll(final int mouseX, final int mouseY) {
        this.dragging = false;
    }
    
    /**
     * The argument is a value in min..max units, turned back into a fraction; e.g. min 0, max 10
     * and value 4 give 0.4.
     */
    public void setFractionFromPosition(final float value, final boolean notify) {
        this.fraction = (value - this.minValue) / (this.maxValue - this.minValue);
        this.text = this.buildLabel();
        if (notify) {
            this.target.onValueChanged(this.index, this.getValue());
        }
    }
    
    @Override
    protected void drawOverlay(final GameClient2 client, final int mouseX, final int mouseY) {
        if (!this.visible) {
            return;
        }
        if (this.dragging) {
            // The track is inset 4 pixels on each side, leaving width - 8 usable; with x 10 and
            // width 150, mouseX 84 gives 70 / 142, about 0.49, before clamping.
            this.fraction = (float)(mouseX - (this.x + 4)) / (this.width - 8);
            if (this.fraction < 0.0f) {
                this.fraction = 0.0f;
            }
            if (this.fraction > 1.0f) {
                this.fraction = 1.0f;
            }
            this.text = this.buildLabel();
            this.target.onValueChanged(this.index, this.getValue());
        }
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        // The knob is drawn as two 4-pixel halves taken from texture columns 0 and 196 at row 66,
        // so it spans 8 pixels starting at the fraction's offset along the track.
        this.drawTexturedRegion(this.x + (int)(this.fraction * (this.width - 8)), this.y, 0, 66, 4, 20);
        this.drawTexturedRegion(this.x + (int)(this.fraction * (this.width - 8)) + 4, this.y, 196, 66, 4, 20);
    }
    
    public SliderWidget(final Host target, final int id, final int x, final int y, final String translationKey, final float minValue, final float maxValue, final float initialValue, final SliderFormatter formatter) {
        super(id, x, y, 150, 20, "");
        this.fraction = 1.0f;
        this.translationKey = translationKey;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // An initialValue outside min..max yields a fraction outside 0..1 until the first mouse
        // update clamps it.
        this.fraction = (initialValue - minValue) / (maxValue - minValue);
        this.formatter = formatter;
        this.target = target;
        // The label is built last because buildLabel reads the key, formatter, bounds and fraction
        // assigned above.
        this.text = this.buildLabel();
    }
    
    // The prefix is stored encrypted; the DES key comes from a per-class seed.
    static {
        try {
            final long seed = KeyDerivation.forClass(0x2fef0eea7fbd3d6dL, 0x44a1447df9f9a1b9L, MethodHandles.lookup().lookupClass()).derive(0x9508f019b39L) ^ 0x6cc51bee92b8L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Eight DES key bytes are taken from the seed, most significant byte first.
            keyBytes[0] = (byte)(seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                ++i;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            VALUE_PREFIX = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (final Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    @Override
    public boolean contains(final GameClient2 client, final int mouseX, final int mouseY) {
        if (super.contains(client, mouseX, mouseY)) {
            // Same clamped mouse-to-fraction mapping as in drawOverlay, applied once at press time
            // before dragging begins.
            this.fraction = (float)(mouseX - (this.x + 4)) / (this.width - 8);
            if (this.fraction < 0.0f) {
                this.fraction = 0.0f;
            }
            if (this.fraction > 1.0f) {
                this.fraction = 1.0f;
            }
            this.text = this.buildLabel();
            this.target.onValueChanged(this.index, this.getValue());
            this.dragging = true;
            return true;
        }
        return false;
    }
    
    public float getValue() {
        // Linear map back to value space; e.g. min 0, max 10 and fraction 0.25 give 2.5.
        return this.minValue + (this.maxValue - this.minValue) * this.fraction;
    }
    
    /**
     * Same byte-to-char rebuild as in NameEntryWidget: single bytes below 192, two-byte leads
     * below 224, three-byte leads otherwise, with a three-byte lead that lacks two following bytes
     * skipped.
     */
    private static String decode(final byte[] bytes) {
        final char[] chars = new char[bytes.length];
        int count = 0;
        int pos = 0;
        while (pos < bytes.length) {
            final int value = 0xFF & bytes[pos];
            if (value < 192) {
                chars[count++] = (char)value;
                ++pos;
            }
            else if (value < 224) {
                chars[count++] = (char)((char)(value & 0x1F) << 6 | (char)(bytes[++pos] & 0x3F));
                ++pos;
            }
            else {
                if (pos >= bytes.length - 2) {
                    ++pos;
                    continue;
                }
                chars[count++] = (char)((char)(value & 0xF) << 12 | (char)(bytes[++pos] & 0x3F) << 6 | (char)(bytes[++pos] & 0x3F));
                ++pos;
            }
        }
        return new String(chars, 0, count);
    }
}
