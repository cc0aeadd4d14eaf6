/*
 * Screen that hands keyboard, mouse, wheel and drawing to a Panel2 and keeps the movement, jump
 * and sprint bindings pressed or released to match the physical keys. The panel gets each typed
 * key first. If it does not consume the key, Escape or the keybind of the entry stored under
 * moduleKey in the module manager calls releaseKeys. moduleKey is set in the static initialiser,
 * which derives a DES key from ClassKeys, decrypts, and runs the result through decode before any
 * instance can use it.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class InputScreen extends BaseScreen {

    private static final String moduleKey;
    /**
     * Per-class value from ClassKeys; the static block XORs it with another constant to get the
     * DES key.
     */
    private static final long KEY = ClassKeys.of(0xb7470f0292993057L ^ 0x97eb74abec6744bbL,
            0xd8dcf524f14af187L ^ 0x7784a0612ccec0f2L, MethodHandles.lookup().lookupClass())
            .get(0x524f56093fc6e41eL ^ 0x524f1e3d020d16dcL);
    public boolean active;
    public final GameClient2 game = GameClient2.getInstance();
    public Panel2 inputHandler;

    static {
        try {
            long key = KEY ^ (0x70ecddb12c32d38bL ^ 0x70ecee80834591eaL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // The DES key is the derived long in big-endian byte order.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i bytes and then right by 56 leaves byte i of the long in the
                // low bits, so index 0 holds the most significant byte.
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The decrypted bytes go through decode rather than a standard charset, so multi-byte
            // sequences follow decode's rules.
            moduleKey = decode(cipher.doFinal(""
                    .getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            // Rethrows any failure without wrapping or declaring it, so the class fails to
            // initialise.
            throw sneakyThrow(t);
        }
    }

    public InputScreen() {
        // Each screen builds its own Panel2 and passes itself to it.
        this.inputHandler = new Panel2(this);
        this.active = false;
    }

    public void releaseKeys()
    {
        this.inputHandler.setOpen(true);
        KeyboardInput.pollKeyboard();
    }

    @Override
    public void initGui() {
        this.active = false;
        // Reopening clears the active flag and resets the panel before the base setup runs.
        this.inputHandler.resetState();
        super.initGui();
    }

    @Override
    protected void onKeyTyped(char c, int i) throws IOException {
        // A key the panel consumes is not checked against the toggle key or Escape, and no branch
        // passes keys on to the base class.
        if(this.inputHandler.handleKeyPress(c, i))
        {
            return ;
        }
        else if((i == ((LabeledElement) flashy.Client.instance.moduleManager.getEntries().get(moduleKey)).getKeybind()) || (i == 1)) {
            releaseKeys();
        }
    }

    @Override
    protected void onMouseClicked(int x, int y, int button) throws IOException {
        // The panel sees the click before the base class handling runs.
        this.inputHandler.dispatchClick(button);
        super.onMouseClicked(x, y, button);
    }

    @Override
    protected void onMouseReleased(int x, int y, int button) {
        this.inputHandler.updateWidgets(button);
        super.onMouseReleased(x, y, button);
    }

    @Override
    public void handleMouseWheel() throws IOException {
        // A delta of 120 becomes -1 and -120 becomes 1, so the panel gets unit steps; a zero delta
        // skips the panel but still reaches the base class.
        int dWheel = Mouse.getEventDWheel();
        if (dWheel != 0)
        {
            // Scrolling up gives -1, scrolling down gives 1
            if (dWheel > 1)
            {
                dWheel = -1;
            }

            if (dWheel < -1)
            {
                dWheel = 1;
            }
            this.inputHandler.notifyWidgets(dWheel);
        }
        super.handleMouseWheel();
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.inputHandler.render(mouseX,mouseY);
        // A fresh array is built each frame, listing forward, back, left, right, jump and sprint.
        KeyBinding keyBindingList[] = new KeyBinding[6];
        keyBindingList[0] = GameClient2.getInstance().gameSettings.keyBindForward;
        keyBindingList[1] = GameClient2.getInstance().gameSettings.keyBindBack;
        keyBindingList[2] = GameClient2.getInstance().gameSettings.keyBindLeft;
        keyBindingList[3] = GameClient2.getInstance().gameSettings.keyBindRight;
        keyBindingList[4] = GameClient2.getInstance().gameSettings.keyBindJump;
        keyBindingList[5] = GameClient2.getInstance().gameSettings.keyBindSprint;

        // Keep these bindings in step with the physical keys while the screen is open
        for (KeyBinding keyBinding : keyBindingList)
        {
            // Each binding's state is set from Keyboard.isKeyDown on its own key code, so holding
            // a movement key keeps it active and letting go clears it.
            KeyBinding.setKeyBindState(keyBinding.getKeyCode(), Keyboard.isKeyDown(keyBinding.getKeyCode()));
        }

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    public ScaleFactors createHud()
    {
        return new ScaleFactors(this.game);
    }

    // Decodes the UTF-8 like byte form of the decrypted strings.
    private static String decode(byte[] bytes) {
        // Bytes below 0xC0 map to one char each. Lead bytes 0xC0 to 0xDF add the low six bits of
        // the next byte. Higher lead bytes combine with two more bytes only when both exist, and
        // otherwise the lead byte is dropped. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. The
        // output never needs more than one char per byte, which is how the array is sized.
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
        // The cast to T is erased, so the original throwable propagates unchanged, and callers can
        // write throw sneakyThrow(t) to satisfy the compiler.
        throw (T) thrown;
    }
}
