/*
 * Extends the command input screen with one extra button (id 1) and reroutes keys. Escape and that
 * button both send a STOP ticket for the player over its connection instead of reaching the base
 * screen. Enter submits the trimmed field text as a chat message and keeps the screen open, and
 * any other key falls through to the base handling. The button label comes from a translation key
 * that the static initializer decrypts once, when the class loads.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NameEntryWidget extends CommandInputScreen
{
    private static final String BUTTON_LABEL_KEY;
    
    /**
     * Rebuilds chars from a UTF-8-style byte stream: bytes under 192 map straight to a char, a
     * lead byte in 192..223 joins with one follow byte, and a higher lead joins with two; e.g.
     * 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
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
                // A three-byte lead with fewer than two bytes after it is dropped rather than read
                // past the end.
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
    
    // The label key is stored encrypted; the DES key comes from a per-class seed.
    static {
        try {
            final long seed = KeyDerivation.forClass(0x83c757d7d2ff3501L, 0x94b042e84abe7835L, MethodHandles.lookup().lookupClass()).derive(0x41009645f0a2L) ^ 0x14dcfdaa1813L;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int mode = Cipher.DECRYPT_MODE;
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            // Spreads the 64-bit seed into eight key bytes, most significant first; shifting left
            // by i*8 and then right by 56 isolates byte i.
            keyBytes[0] = (byte)(seed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                ++i;
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            BUTTON_LABEL_KEY = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (final Exception e) {
            // Any failure here leaves the label key unset, so it is rethrown and the class cannot
            // be used.
            throw new ExceptionInInitializerError(e);
        }
    }
    
    @Override
    public void initGui() {
        super.initGui();
        // The button's x sits 100 pixels left of the horizontal center and its y 40 pixels above
        // the bottom; its id 1 is what handleClick checks.
        this.buttonList.add(new Button(1, this.width / 2 - 100, this.height - 40, Translations.translateFormat(NameEntryWidget.BUTTON_LABEL_KEY, new Object[0])));
    }
    
    @Override
    protected void keyTyped(final char typedChar, final int keyCode) throws IOException {
        // escape
        if (keyCode == 1) {
            this.sendAction();
            return;
        }
        // return or numpad enter
        if (keyCode == 28 || keyCode == 156) {
            final String trim = this.textField.getText().trim();
            if (!trim.isEmpty()) {
                this.client.player.sendChatMessage(trim);
            }
            // The field is cleared and the chat scroll reset even when the trimmed text was empty,
            // so a blank submission just clears the input.
            this.textField.setText("");
            this.client.overlay.getChat().resetScroll();
            return;
        }
        super.keyTyped(typedChar, keyCode);
    }
    
    @Override
    protected void handleClick(final Button button) throws IOException {
        if (button.index == 1) {
            this.sendAction();
            return;
        }
        super.handleClick(button);
    }
    
    private void sendAction() {
        this.client.player.connection.send(new Ticket(this.client.player, Ticket$Kind.STOP));
    }
}
