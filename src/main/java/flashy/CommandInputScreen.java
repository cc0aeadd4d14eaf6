/*
 * A single-line command and chat input screen that draws a text field at the bottom of the window
 * and sends its trimmed text when Enter is pressed. Up and Down walk the chat HUD's sent history,
 * and Page Up, Page Down and the mouse wheel scroll the chat. Tab sends the text before the cursor
 * to the server and sets completing. applyCompletions accepts the reply only while completing is
 * still set, and any other key clears that flag first. Replies fill lines, which submitInput then
 * cycles through, replacing the word before the cursor.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class CommandInputScreen extends BaseScreen
{
    private static final String separator;
    private static final Logger logger;
    /**
     * Evaluated before the static block because it is declared earlier, so the block can mix it
     * with another constant to form the DES key.
     */
    private static final long decryptKey = CachedNode.combine(0xa049050986522090l ^ 0x42a322b7794716b8l,
            0x1379b11cb8966d63l ^ 0xff1ba115daa7990el, MethodHandles.lookup().lookupClass())
            .findNext(0x903290bf10774e3l ^ 0x9035190bb70e925l);
    /**
     * lines holds the non-empty completion candidates, and lineIndex is the next one to insert.
     * replacing is true while Tab cycles through them, and completing is true between a request
     * and its reply.
     */
    protected TextInputField2 textField;
    private String savedInput;
    private List lines;
    private boolean replacing;
    private int historyIndex;
    private boolean completing;
    private String initialText;
    private int lineIndex;

    @Override
    public void tick() {
        this.textField.tick();
    }

    @Override
    public void initGui() {
        Keyboard.enableRepeatEvents(true);
        // A historyIndex equal to the history size means the live draft rather than any sent
        // entry.
        this.historyIndex = this.mc.ingame.getChatHud().getSentHistory().size();
        this.textField = new TextInputField2(0, this.fontRenderer, 4, height - 12,
                width - 4, 12);
        this.textField.setMaxLength(100);
        this.textField.setEnableBackgroundDrawing(false);
        this.textField.setFocused(true);
        this.textField.setText(this.initialText);
        this.textField.setFocusOnClick(false);
    }

    @Override
    public void onGuiOpened() {
        Keyboard.enableRepeatEvents(false);
        this.mc.ingame.getChatHud().resetScroll();
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawColoredRect(2, height - 14,
                width - 2, height - 2, Integer.MIN_VALUE);

        this.textField.drawTextBox();

        Expression message = this.mc.ingame.getChatHud().getMessageAt(Mouse.getX(), Mouse.getY());
        if (message != null && message.getMeta().getColor() != null) this.handleHover(message, mouseX, mouseY);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    /**
     * Cycles through the collected completions, requesting new ones from the server on the first call.
     */
    public void submitInput() {
        // While cycling, the word before the cursor is the previous candidate. A negative count
        // (word start minus cursor) removes it before the next candidate is written.
        if (this.replacing) {
            this.textField.deleteFromCursor(this.textField.findWordBoundary(-1,
                    this.textField.getCursorPosition(), false)
                    - this.textField.getCursorPosition());
            if (this.lineIndex >= this.lines.size()) this.lineIndex = 0;
        } else {
            int startPos = this.textField.findWordBoundary(-1,
                    this.textField.getCursorPosition(), false);

            // lines was just cleared and queueCommand does not fill it, so the return below always
            // happens here. Candidates only arrive later through applyCompletions.
            this.lines.clear();
            this.lineIndex = 0;

            String partial = this.textField.getText().substring(startPos).toLowerCase();
            String before = this.textField.getText().substring(0, this.textField.getCursorPosition());

            this.queueCommand(before, partial);

            if (this.lines.isEmpty()) return;
            this.replacing = true;

            this.textField.deleteFromCursor(startPos - this.textField.getCursorPosition());
        }

        // With two or more candidates, all of them are printed to chat, joined by separator, so
        // the player can see the choices.
        if (this.lines.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (Object line : this.lines) {
                if (sb.length() > 0) sb.append(separator);
                sb.append((String) line);
            }
            this.mc.ingame.getChatHud().printMessage(new KeyCursor(sb.toString()), 1);
        }

        // Post-increment makes the next Tab insert the following candidate. The wrap check above
        // resets it to 0 after the last one.
        this.textField.writeText((String) this.lines.get(this.lineIndex++));
    }

    private void queueCommand(String text, String suffix) {
        // Nothing is sent when the cursor is at position 0, and completing stays false, so any
        // reply is ignored. The looked-at block position goes with the request only when the ray
        // trace hit a block.
        if (text.length() >= 1) {
            Vector32 targetPos = null;
            if (this.mc.objectMouseOver != null
                    && this.mc.objectMouseOver.hitType == RayTraceType.BLOCK)
                targetPos = this.mc.objectMouseOver.getPos();
            this.mc.connection.sender.send(new LabeledLink(text, targetPos));
            this.completing = true;
        }
    }

    public void scrollHistory(int delta) {
        int historySize = this.mc.ingame.getChatHud().getSentHistory().size();
        // Clamped to 0..size. For example, with 3 entries at index 3, Up gives 2, which saves the
        // draft and shows entry 2. Down from 2 gives 3, which restores the draft. Up at 0 changes
        // nothing.
        int destinationIndex = FastMath.clampInt(this.historyIndex + delta,
                0, historySize);
        if (destinationIndex != this.historyIndex) {
            if (destinationIndex == historySize) {
                this.historyIndex = historySize;
                this.textField.setText(this.savedInput);
                return;
            }

            if (this.historyIndex == historySize) this.savedInput = this.textField.getText();

            this.textField.setText((String) this.mc.ingame.getChatHud().getSentHistory().get(destinationIndex));
            this.historyIndex = destinationIndex;
        }
    }

    @Override
    protected void setText(String text, boolean overwrite) {
        if (overwrite) this.textField.setText(text);
        else this.textField.writeText(text);
    }

    @Override
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only the left button tries the chat line under the pointer. If that click is handled,
        // the text field never sees it.
        if (mouseButton == 0) {
            Expression message = this.mc.ingame.getChatHud().getMessageAt(Mouse.getX(), Mouse.getY());
            if (this.handleChatClick(message)) return;
        }

        this.textField.mouseClicked(mouseX, mouseY, mouseButton);
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) throws IOException {
        // Cleared on every key, so a reply that arrives after any later keystroke is dropped. Tab
        // can set it again through queueCommand.
        this.completing = false;
        if (keyCode == Keyboard.KEY_TAB) this.submitInput();
        else this.replacing = false;
        // Tab is not matched by this chain, so after submitInput it also reaches
        // textField.keyTyped at the end.
        if (keyCode == Keyboard.KEY_ESCAPE) this.mc.displayScreen(null);
        else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            String text = this.textField.getText().trim();
            if (text.length() > 0) this.sendCommand(text);
            this.mc.displayScreen(null);
        } else if (keyCode == Keyboard.KEY_DOWN) this.scrollHistory(1);
        else if (keyCode == Keyboard.KEY_UP) this.scrollHistory(-1);
        else if (keyCode == Keyboard.KEY_PRIOR)
            this.mc.ingame.getChatHud().scrollBy(this.mc.ingame.getChatHud().getVisibleLineCount()
                    - 1);
        else if (keyCode == Keyboard.KEY_NEXT)
            this.mc.ingame.getChatHud().scrollBy(-this.mc.ingame.getChatHud().getVisibleLineCount()
                    + 1);
        else {
            this.textField.keyTyped(typedChar, keyCode);
        }

    }

    /**
     * Bytes below 0xC0 become one char each. Lead bytes up to 0xDF combine 5 bits with the next
     * byte's 6 bits. For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. Higher leads take 4+6+6
     * bits only when two bytes remain and are otherwise skipped. out is sized to the byte count as
     * an upper bound.
     */
    private static String decodeModifiedUtf8(byte[] bytes) {
        int i = 0, j = 0, length = bytes.length;
        char[] out = new char[length];
        while (j < length) {
            int y = 0xFF & bytes[j];
            if (y < 0xC0)
                out[i++] = (char) y;
            else {
                char c;
                if (y < 0xE0)
                    out[i++] = (char) (c = (char) (((char) (y & 0x1F))
                            << 6 | (char) (bytes[++j]
                            & 0x3F)));
                else if (j < length - 2) {
                    out[i++] = (char) (c = (char) (((char) (y & 0x0F))
                                    << 12
                                    | (char) (bytes[++j] & 0x3F)
                                    << 6 | (char) (bytes[++j]
                                    & 0x3F)));
                }
            }
            j++;
        }
        return new String(out, 0, i);
    }

    // Decrypts the separator placed between listed completions.
    static {
        try {
            long key = decryptKey ^ 0x1588bb75f015L;
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory f = SecretKeyFactory.getInstance("DES");
            byte[] k = new byte[8];
            // Splits key big-endian: k[0] is the top byte and k[i] is the i-th byte from the top.
            // So 0x0102030405060708 yields bytes 01 through 08.
            k[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++)
                k[i] = (byte) ((key << i * 8) >>> 56);
            c.init(mode, f.generateSecret(new DESKeySpec(k)), new IvParameterSpec(
                    new byte[8]));
            byte[] cyphered = c.doFinal("".getBytes("ISO-8859-1"));
            String sep = decodeModifiedUtf8(cyphered).intern();
            separator = sep;
            logger = LogManager.getLogger();
        } catch (Throwable t) {
            // Both finals must be assigned on every path. Rethrowing here ends class
            // initialisation with the original throwable.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void handleMouseWheel() throws IOException {
        super.handleMouseWheel();
        int wheel = Mouse.getEventDWheel();
        // Any positive or negative wheel delta counts as one notch. One notch scrolls 1 line when
        // isInvertedScroll is true and 7 lines otherwise.
        if (wheel == 0) return;
        if (wheel > 1) wheel = 1;
        if (wheel < -1) wheel = -1;
        if (!this.isInvertedScroll()) wheel *= 7;
        this.mc.ingame.getChatHud().scrollBy(wheel);
    }

    @Override
    public boolean doesPauseGame() {
        return false;
    }

    public void applyCompletions(String[] completions) {
        // Runs only if no key was typed since the request.
        if (this.completing) {
            this.replacing = false;
            this.lines.clear();
            String[] candidates = completions;
            int count = completions.length;
            int index = 0;
            while (index < count) {
                String completion;
                if ((completion = candidates[index]).length() > 0)
                    this.lines.add(completion);
                ++index;
            }
            String currentWord = this.textField.getText().substring(this.textField
                    .findWordBoundary(-1, this.textField
                            .getCursorPosition(), false));
            String commonPrefix = StringUtils.getCommonPrefix(completions);
            // If the shared prefix adds nothing to the current word, for example word "te" with
            // "tell" and "test", cycling starts with "tell". Otherwise the word becomes the
            // prefix, so "t" with "teleport" and "tell" becomes "tel". An empty completion empties
            // the prefix.
            if (commonPrefix.length() <= 0 | currentWord.equalsIgnoreCase(commonPrefix))
                if (this.lines.size() <= 0) return;
                else {
                    this.replacing = true;
                    this.submitInput();
                }
            else {
                this.textField.deleteFromCursor(this.textField.findWordBoundary(-1,
                        this.textField.getCursorPosition(), false)
                        - this.textField.getCursorPosition());
                this.textField.writeText(commonPrefix);
            }
        }
    }

    public CommandInputScreen() {
        this.savedInput = "";
        // Placeholder until initGui sets the index to the history size.
        this.historyIndex = -1;
        this.lines = Lists.newArrayList();
        this.initialText = "";
    }

    public CommandInputScreen(String initialText) {
        this.savedInput = "";
        this.historyIndex = -1;
        this.lines = Lists.newArrayList();
        this.initialText = "";
        this.initialText = initialText;
    }
}
