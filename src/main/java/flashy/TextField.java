/*
 * Provides a single-line text input that takes focus on a click inside its bounds and edits its
 * text from key events while focused. onKeyPressed appends accepted characters while the rendered
 * text is narrower than the field, deletes one character on backspace and passes Enter to the
 * subclass's onActivate. When tick is called regularly, it adds auto-repeat deletion once
 * backspace has been held past a threshold, using two DelayTimers and a hold counter. Subclasses
 * supply drawing through onMove and the action through onActivate. The extra allowed characters
 * come from a static initializer that decrypts and decodes bytes with a DES key derived from
 * KeyDeriver.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public abstract class TextField extends Element
{
    protected String text;
    protected ColorTextRenderer renderer;
    /**
     * Set by onPress and cleared by init2. Key events edit the text only while it is true.
     */
    protected boolean active;
    /**
     * Paces repeated deletions; it is reset after each character removed in tick.
     */
    private DelayTimer cooldown;
    /**
     * Paces sampling of the backspace key, once per 50 delay units, to drive counter.
     */
    private DelayTimer delayTimer;
    /**
     * Characters accepted beyond letters, digits and space characters; assigned once in the static
     * initializer.
     */
    private static final String ALLOWED_CHARS;
    /**
     * Number of consecutive samples with backspace held; it returns to 0 as soon as a sample finds
     * the key up.
     */
    private int counter;
    private static final long KEY_SEED;
    
    protected void tick() {
        if (this.delayTimer.hasElapsedDelay(50.0)) {
            // Key code 14 is LWJGL's backspace key.
            if (Keyboard.isKeyDown(14)) {
                ++this.counter;
            } else {
                // 0.0f * 3003.0f is 0, so releasing backspace restarts the hold count.
                this.counter = (int)(0.0f * 3003.0f);
            }
            this.delayTimer.reset();
        }
        // the repeat delay shrinks while backspace stays held, but never below 50
        float delay = 300 - (this.counter > 10 ? this.counter * 8 : 0);
        if (delay < 50.0f) {
            delay = 50.0f;
        }
        if (!Keyboard.isKeyDown(14)) {
            return;
        }
        if (!this.cooldown.hasElapsedDelay(delay)) {
            return;
        }
        // Deletion starts only after more than 10 held samples. At counter 20 the delay is 300 -
        // 160 = 140; from counter 32 on, 300 - 256 = 44 is clamped to 50.
        if (this.counter <= 10) {
            return;
        }
        // Empty text is left as it is.
        if (this.text.length() > 1) {
            this.text = this.text.substring(0, this.text.length() - 1);
        } else if (this.text.length() == 1) {
            this.text = "";
        }
        this.cooldown.reset();
    }
    
    public TextField(final Panel2 parent, final ColorTextRenderer renderer, final double posX, final double posY, final double width, final double height) {
        super(parent, posX, posY, width, height);
        this.text = "";
        this.active = false;
        this.cooldown = new DelayTimer();
        this.delayTimer = new DelayTimer();
        // 0 << 1 is 0.
        this.counter = (0 << 1);
        this.renderer = renderer;
    }
    
    @Override
    public boolean onPress(final int n) {
        // The vertical bounds are shifted down by 30 at both ends, while the horizontal bounds are
        // not shifted. A click outside clears focus, and the return value reports whether this
        // field took it.
        if (this.handler.isMouseInside(this.handler.getX() + this.posX, this.handler.getX() + this.posX + this.width, this.handler.getY() + this.posY + 30.0, this.handler.getY() + this.posY + this.height + 30.0)) {
            this.active = true;
            return true;
        }
        this.active = false;
        return false;
    }
    
    public abstract void onActivate();
    
    @Override
    public boolean onKeyPressed(final char c, final int n) {
        if (this.active) {
            final String allowed = TextField.ALLOWED_CHARS;
            // Backspace removes one character. On empty text, it falls through to the final return
            // true.
            if (n == 14) {
                if (this.text.length() > 0 - 0 + 0 + 0 + 1) {
                    this.text = this.text.substring(0, this.text.length() - 1);
                    return true;
                }
                if (this.text.length() == 0 + 1 + 0 + 0 + 0) {
                    this.text = "";
                    return true;
                }
            }
            else {
                // Key code 28 is LWJGL's Enter key, which hands control to the subclass's
                // onActivate.
                if (n == 28) {
                    this.onActivate();
                    return true;
                }
                if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || allowed.contains(Character.toString(c))) {
                    // The check uses the width of the current text, before the new character is
                    // added, with one unit of margin. When the field is full, the character is
                    // dropped but the key still counts as handled.
                    if (this.renderer.getWidth(this.text) < this.width - 1.0) {
                        this.text = String.valueOf(this.text) + Character.toString(c);
                    }
                    return true;
                }
            }
        }
        else {
            return false;
        }
        // Every key reaching here while focused is reported as handled, including keys that
        // changed nothing.
        return true;
    }
    
    public String getText() {
        return this.text;
    }
    
    @Override
    public abstract void onMove(final double x, final double y);
    
    public ColorTextRenderer getRenderer() {
        return this.renderer;
    }
    
    @Override
    public void init2() {
        // Reinitializing always drops focus, so typing is ignored until the next click inside.
        this.active = false;
    }
    
    static {
        // Runs once at class initialization and must assign ALLOWED_CHARS before any key event
        // reads it.
        final KeyDeriver deriver = KeyDeriver.create(0xe4bc78acc6f61704L ^ 0x370bf8be996a4176L, 0xfe7f52811a2c948eL ^ 0xd92572ca38ade45eL, MethodHandles.lookup().lookupClass());
        KEY_SEED = deriver.derive(0xe3ccf1fcb20fa131L ^ 0xe3cc672f18ba26eeL);
        try {
            final DESKeySpec desKeySpec = new DESKeySpec(convertLongToBytes(TextField.KEY_SEED ^ 0xbb883d54d5eeffbfL ^ 0xbb885da29861021dL));
            final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
            final Cipher instance2 = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final int decryptMode = Cipher.DECRYPT_MODE;
            final SecretKey generateSecret = instance.generateSecret(desKeySpec);
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            instance2.init(decryptMode, generateSecret, ivParameterSpec);
            // Any failure here is rethrown unchanged through sneakyThrow, so the class fails to
            // initialize.
            ALLOWED_CHARS = decodeBytes(instance2.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }
    
    // big-endian bytes of the value, used as the DES key
    private static byte[] convertLongToBytes(final long value) {
        final byte[] bytes = new byte[8];
        bytes[0] = (byte)(value >>> 56);
        for (int i = 1; i < 8; ++i) {
            // Each pass isolates byte i from the top; for example, 0x0102030405060708L yields 1
            // through 8.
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
            // Bytes below 0xC0 map to one char each. Two-byte leads take 5 bits plus 6 from the
            // next byte, so 0xC3 0xA9 gives 0xE9. Three-byte leads are decoded only when two bytes
            // remain.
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
        // Only the first count chars are used, since multi-byte sequences yield fewer chars than
        // bytes.
        return new String(chars, 0, count);
    }
    
    private static GameException wrapException(final GameException ex) {
        return ex;
    }
    
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T, erased at runtime, lets a checked Throwable escape without a
        // throws clause; the method never returns normally.
        throw (T) thrown;
    }
}
