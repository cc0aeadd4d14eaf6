package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Button that forwards its state and drawing to a {@link DelegatingControl}.
 */
@SuppressWarnings("all")
public class TextButton {
    private DelegatingControl control;
    protected static final ResourceLocation RESOURCE;

    static {
        // The resource path is stored DES-encrypted; the key is derived when the class loads.
        try {
            long key = CachedNode.combine(0x26b46be074fc5f50L ^ 0xc5f5ca68f100404aL,
                    0xedfee0b25b43298bL ^ 0x26c7153156e4e52fL, MethodHandles.lookup().lookupClass())
                    .findNext(0xe03d9526b5eb4359L ^ 0xe03d742a3d5755daL) ^ (0x27816a2989ba2b3cL ^ 0x278145da1695a4e0L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for ( int i = 1 ; i < 8 ; i++ ) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            RESOURCE = new ResourceLocation(decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern());
        } catch ( Throwable t ) {
            throw rethrow(t);
        }
    }

    public void setAnchor(int x, int y) {
    }

    public boolean isVisible() {
        return control.isVisible();
    }

    /**
     * Decodes UTF-8 style byte sequences into a string; bytes below 0xC0 map to one char each.
     */
    private static String decode(byte[] data) {
        int length = data.length;
        char[] chars = new char[length];
        int count = 0;
        for ( int i = 0 ; i < length ; i++ ) {
            int value = data[i] & 0xFF;
            if ( value < 0xC0 ) {
                chars[count++] = (char) value;
            } else if ( value < 0xE0 ) {
                char high = (char) ((value & 0x1F) << 6);
                chars[count++] = (char) (high | (data[++i] & 0x3F));
            } else if ( i < length - 2 ) {
                char high = (char) ((value & 0x0F) << 12);
                high = (char) (high | (data[++i] & 0x3F) << 6);
                chars[count++] = (char) (high | (data[++i] & 0x3F));
            }
        }
        return new String(chars, 0, count);
    }

    public void setVisible(boolean visible) {
        control.setVisible(visible);
    }

    public int getValue() {
        return control.getScrollLimit();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    public void setText(final String label) {
        control.setText(label);
    }

    public void setSize(int width, int height) {
    }

    public TextButton(int x, int y, int width, String label) {
        control = new DelegatingControl(this, x, y, width, label);
    }

    public void draw(int mouseX, int mouseY) {
        control.draw(GameClient2.getInstance(), mouseX, mouseY);
    }

    public TextButton(final int x, final int y, final int width, final int height,
                      final int spacing, final String label) {
        this.control = new DelegatingControl(this, x, y, width, label, height, spacing);
    }

    public Button getButton() {
        return control;
    }

    public int getHeight() {
        return control.getHeight();
    }

    public void setBounds(final int x, final int y, final int width, final int height,
                          final int offsetX, final int offsetY) {
        this.control.drawTexturedRegion(x, y, width, height, offsetX, offsetY);
    }

    public void setPosition(int x, int y) {
    }

    public int computeBase(boolean flag) {
        return this.control.computeBase(flag);
    }

    public int getWidth() {
        return control.getWidth();
    }

    public int getSpacing() {
        return control.getSpacing();
    }

}
