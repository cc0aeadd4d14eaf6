/*
 * Screen drawn over a parent screen: a translucent gradient with a dark bar across the top and one
 * bottom button whose label is decrypted in the static block, as in InputScreen. Pressing that
 * button or Enter shows the parent again, Escape is ignored, and close is handed to the parent.
 */
package flashy;

import java.awt.Color;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class OverlayScreen extends BaseScreen {

    /**
     * Per-class value from ClassKeys; it is XORed with another constant below to form the DES key
     * for moduleKey.
     */
    private static final long KEY = ClassKeys.of(0x2a9e8348e09f2db7L ^ 0x5cfa81b955a8c544L,
            0x76fc553b3795b7a1L ^ 0x10d7163dc92a4d0fL, MethodHandles.lookup().lookupClass())
            .get(0xe012a7b5683cc75L ^ 0xe0151fb385f545dL);

    /**
     * Screen that is shown again on return and that receives close calls; both paths throw if it
     * is null.
     */
    private BaseScreen parent;

    private static final String moduleKey;

    static {
        try {
            // XORing KEY with this constant gives the long whose eight big-endian bytes form the
            // DES key.
            long key = KEY ^ (0xc6834d1943058fccL ^ 0xc6835d850738a041L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the derived long in big-endian byte order.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            moduleKey = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public OverlayScreen(BaseScreen parent) {
        this.parent = parent;
    }

    @Override
    protected void handleEvent(Button button) throws IOException {
        // Only id 1 is handled, matching the single button that initGui adds; other ids do
        // nothing.
        switch (button.index) {
            case 1:
                GameClient2.getInstance().displayScreen(parent);
                break;
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        // Gradient from -1 (opaque white as ARGB) to a grey at alpha 120, followed by a black bar
        // 30 tall at alpha 190.
        drawGradientRect(0, 0, width, height, -1, new Color(80,80,80,120).getRGB());
        ShapeRenderer.drawRect(0.0,0.0,width,30.0,new Color(0,0,0,190).getRGB());
        super.drawScreen(mouseX,mouseY,partialTicks);
    }

    @Override
    public void close() {
        // Closing this overlay closes the parent instead.
        parent.close();
    }

    @Override
    public void initGui() {
        // Button id 1 goes at x = width/2 - 40 and y = height - 24. With size 80 by 20 it is
        // centred with 4 pixels below it, e.g. x 160 to 240 on a screen 400 wide.
        buttonList.add(new Rect(1, width / 2 - 40, height - 24, 80, 20, moduleKey));
        super.initGui();
    }

    @Override
    protected void onKeyTyped(char c, int i) throws IOException {
        // Enter returns to the parent screen, Escape is swallowed
        if (i == 28) {
            // After the parent is shown, Enter still falls through to the base class handler
            // below.
            GameClient2.getInstance().displayScreen(parent);
        }
        if (i == 1) {
            return;
        }
        super.onKeyTyped(c,i);
    }

    // Decodes the UTF-8 like byte form of the decrypted strings.
    private static String decode(byte[] bytes) {
        // Same decoding as InputScreen.decode: one byte per char below 0xC0, two for 0xC0 to 0xDF,
        // and three above that when two more bytes remain.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int value = 0xFF & bytes[index];
            if (value < 0xC0) {
                chars[count++] = (char) value;
            } else if (value < 0xE0) {
                char high = (char) ((char) (value & 0x1F) << 6);
                index++;
                chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            } else if (index < length - 2) {
                char high = (char) ((char) (value & 0x0F) << 12);
                index++;
                char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
                index++;
                chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
            }
            index++;
        }
        return new String(chars, 0, count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Rethrows the given throwable as is; the declared RuntimeException return only lets
        // callers write throw.
        throw (T) thrown;
    }
}
