/*
 * A single-line text box that is drawn with the 2D shape and font renderers and edited through
 * mouse and key events. handleClick gives the box focus when the click lands inside it.
 * handleKeyTyped then appends characters, filtered by the InputMode and capped by limit, or
 * removes the last one, and tracks the held key. handleKeyRepeat counts how long that key stays
 * down, and render uses that count to replay the key while it draws the box, the text or label,
 * and the cursor. The extra characters allowed in ALPHANUMERIC_EXTRA mode are decrypted with DES
 * once, in the static initializer.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.input.Keyboard;

public class TextInputField extends ShapeRenderer2 {
   private ColorTextRenderer font;
   private String text;
   private String label;
   private String maskChar;
   private int posX;
   private int posY;
   private int width;
   private int height;
   private int textColor;
   private int placeholderColor;
   private int normalFillColor;
   private int normalBorderColor;
   private int focusedFillColor;
   private int focusedBorderColor;
   private double scale;
   private boolean enabled;
   /**
    * Maximum number of characters that typing may reach; -1 turns the check off.
    */
   private int limit;
   private InputMode mode;
   private boolean focused;
   /**
    * Key code currently tracked for auto-repeat; 0 means no key is tracked.
    */
   private int keyCode;
   /**
    * Counts handleKeyRepeat calls while the tracked key stays down; render reads it to choose the
    * repeat rate.
    */
   private int repeatTimer;
   private char lastChar;
   /**
    * Despite its name, it times the gap between replayed keystrokes in render and restarts on each
    * new key.
    */
   private DelayTimer blinkTimer;
   /**
    * Number of leading display characters that render skips; it grows by one each time a typed
    * character makes the text too wide.
    */
   private int overflowCount;
   /**
    * Computed at class load and combined with another constant in the static block to build the
    * DES key bytes.
    */
   private static final long STRING_KEY = CachedNode.combine(
      0x8f9d71147d7215bdL ^ 0xc3eb28b01a08f7c7L, 0xb43ff96e57cde1e1L ^ 0xf630fae44d518ad0L, MethodHandles.lookup().lookupClass()
   )
      .findNext(0x72f3e29d50c4bb06L ^ 0x72f392c262aef93aL);
   public static boolean debugChecks;
   /**
    * Characters accepted in ALPHANUMERIC_EXTRA mode besides letters and digits.
    */
   private static final String EXTRA_ALLOWED_CHARS;

   public TextInputField(ColorTextRenderer font, int posX, int posY, int width, int height) {
      this.font = font;
      this.posX = posX;
      this.posY = posY;
      this.width = width;
      this.height = height;
      this.label = "";
      this.text = "";
      this.placeholderColor = ColorPalette.cachedRgb(180, 180, 180);
      this.textColor = ColorPalette.cachedRgb(230, 230, 230);
      this.normalBorderColor = ColorPalette.cachedRgbAlpha(15, 15, 15, 255);
      this.normalFillColor = ColorPalette.cachedRgbAlpha(10, 10, 10, 255);
      this.focusedBorderColor = ColorPalette.cachedRgbAlpha(10, 10, 10, 255);
      // The accent colour is read once here, so the stored int keeps the value from construction
      // time.
      this.focusedFillColor = Timing.accent.getColor();
      this.scale = 1.0;
      this.limit = -1;
      this.mode = InputMode.ANY;
      this.focused = false;
      this.keyCode = 0;
      this.repeatTimer = 0;
      this.blinkTimer = new DelayTimer();
      this.maskChar = "";
      this.overflowCount = 0;
      this.enabled = false;
   }

   public void setText(String text) {
      this.text = text;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getText() {
      return this.text;
   }

   public boolean isFocused() {
      return this.focused;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * A set mask replaces every character matched by the regex "." with the mask string, so "abc"
    * with mask "*" becomes "***".
    */
   public String getDisplayText() {
      return this.maskChar != "" ? this.text.replaceAll(".", this.maskChar) : this.text;
   }

   /**
    * fitText drops trailing characters until the text is no wider than the box minus 2.
    */
   public String getFittedDisplayText() {
      return this.fitText(this.getDisplayText(), this.width - 2);
   }

   public String getLabel() {
      return this.label;
   }

   public String getMaskChar() {
      return this.maskChar;
   }

   public InputMode getMode() {
      return this.mode;
   }

   public void setMaskChar(String maskChar) {
      this.maskChar = maskChar;
   }

   public void setMode(InputMode mode) {
      this.mode = mode;
   }

   public void setFocused(boolean focused) {
      this.focused = focused;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Clears focus and the repeat count, but leaves the text, keyCode and overflowCount as they
    * are.
    */
   public void reset() {
      this.focused = false;
      this.repeatTimer = 0;
   }

   public void handleClick(int mouseX, int mouseY, int button) throws IOException {
      // The bounds include all four edges, and any mouse button counts; a click outside removes
      // focus.
      if (mouseX >= this.posX && mouseY >= this.posY && mouseX <= this.posX + this.width && mouseY <= this.posY + this.height) {
         this.focused = true;
      } else {
         this.focused = false;
      }
   }

   /**
    * While the tracked key stays down, each call adds one to repeatTimer; on release the tracking
    * clears, so render stops replaying.
    */
   public void handleKeyRepeat() {
      if (this.keyCode != 0) {
         if (Keyboard.isKeyDown(this.keyCode)) {
            this.repeatTimer++;
         } else {
            this.keyCode = 0;
            this.repeatTimer = 0;
         }
      }
   }

   public void handleKeyTyped(char typedChar, int pressedKey) throws IOException {
      if (this.focused) {
         // LWJGL key code 1 is Escape, which drops focus without editing.
         if (pressedKey == 1) {
            this.focused = false;
         } else {
            // Only a different key restarts the repeat tracking; replays from render pass the same
            // key code, so the counter keeps running.
            if (pressedKey != this.keyCode) {
               this.lastChar = typedChar;
               this.keyCode = pressedKey;
               this.repeatTimer = 0;
               this.blinkTimer.reset();
            }

            // Backspace (14) and Delete (211) both remove the last character, since there is no
            // cursor position.
            if (pressedKey == 14 || pressedKey == 211) {
               this.deleteLastChar();
               return;
            }

            // Ctrl+V appends the clipboard contents
            if (pressedKey == 47 && (Keyboard.isKeyDown(157) || Keyboard.isKeyDown(29))) {
               // Key 47 is V and 29/157 are the Control keys; pasted text is appended as is,
               // without the mode filter or the length limit.
               String pasted = BaseScreen.getClipboardText();
               this.text = this.text + pasted;
               return;
            }

            String typed = Character.toString(typedChar);
            // spaces are accepted in every mode
            if (typedChar != 32) {
               switch (this.mode) {
                  case ANY:
                     break;
                  case DIGITS:
                     if (!Character.isDigit(typedChar)) {
                        return;
                     }
                     break;
                  case LETTERS:
                     if (!Character.isLetter(typedChar)) {
                        return;
                     }
                     break;
                  case ALPHANUMERIC:
                     if (!Character.isLetter(typedChar) && !Character.isDigit(typedChar)) {
                        return;
                     }
                     break;
                  // Accepts a letter, a digit, or any character found by scanning the whole
                  // EXTRA_ALLOWED_CHARS string.
                  case ALPHANUMERIC_EXTRA: {
                     boolean listed = false;
                     String allowed = EXTRA_ALLOWED_CHARS;

                     for (int index = 0; index < allowed.length(); index++) {
                        if (typedChar == allowed.charAt(index)) {
                           listed = true;
                        }
                     }

                     if (!Character.isLetter(typedChar) && !Character.isDigit(typedChar) && !listed) {
                        return;
                     }
                     break;
                  }
                  default:
                     break;
               }
            }

            // With limit 5 and text "abcd", one more character is accepted and later ones are
            // dropped silently.
            if (this.limit == -1 || this.text.length() < this.limit) {
               this.text = this.text + typed;
               // Width is checked against width - 4; with width 100, a trimmed width of 96 or more
               // counts one more overflowed character.
               if (this.font.getTrimmedStringWidth(this.text) < this.width - 4) {
                  return;
               }

               // the text no longer fits, so scroll the visible part by one character
               this.overflowCount++;
            }
         }
      }
   }

   /**
    * Does nothing on empty text; lowering overflowCount keeps render's substring within the
    * shortened text.
    */
   public void deleteLastChar() {
      if (!this.text.isEmpty()) {
         this.text = this.text.substring(0, this.text.length() - 1);
         if (this.overflowCount > 0) {
            this.overflowCount--;
         }
      }
   }

   public String fitText(String value, int maxWidth) {
      // Recurses once per removed trailing character until the font width is at most maxWidth.
      return this.font.getWidth(value) > maxWidth ? this.fitText(value.substring(0, value.length() - 1), maxWidth) : value;
   }

   public void render() {
      boolean flag = Flags.isFlagSet();
      // With the flag unset, an enabled field draws nothing.
      if (!flag && this.enabled) {
         return;
      }

      double left = flag ? (this.enabled ? 1 : 0) : this.posX;
      double top = (double)this.posY;
      double right = this.posX + this.width;
      double bottom = this.posY + this.height;
      // Focused colours apply only when the flag is unset.
      int borderColor = this.focused && !flag ? this.focusedBorderColor : this.normalBorderColor;
      int fillColor = this.focused && !flag ? this.focusedFillColor : this.normalFillColor;
      ShapeRenderer.drawOffsetRect(left, top, right, bottom, 1.0, borderColor, fillColor, true);
      // Skips the first overflowCount characters so the tail of long text stays visible.
      String visible = this.getDisplayText().substring(this.overflowCount);
      String shown;
      if (flag) {
         shown = this.text.replaceAll("", this.maskChar);
      } else if (this.text.isEmpty()) {
         shown = this.label;
      } else if (this.maskChar != "") {
         shown = visible.replaceAll(".", this.maskChar);
      } else {
         shown = visible;
      }

      float textX = (float)(this.posX + 1);
      // Centres the text vertically; with height 20 the line starts at posY + 10 minus half the
      // line height.
      float textY = (float)(this.posY + this.height / 2 - this.font.getLineHeight() / 2);
      this.font.drawString(shown, textX, textY, !flag && this.text.isEmpty() ? this.placeholderColor : this.textColor);
      if (flag) {
         return;
      }

      if (this.focused) {
         // The cursor is a bar 3 pixels wide that sits just after the visible text, or at posX + 2
         // when the text is empty.
         int cursorStart = this.text.isEmpty() ? this.posX + 2 : this.posX + 2 + this.font.getWidth(visible);
         double cursorY = (double)(this.posY + this.height / 2 + this.font.getLineHeight() / 2);
         int cursorEnd = this.text.isEmpty() ? this.posX + 5 : this.posX + 5 + this.font.getWidth(visible);
         ShapeRenderer.drawRect(cursorStart, cursorY, cursorEnd, this.posY + this.height / 2 + this.font.getLineHeight() / 2 + 1, -1);
      }

      // a held key repeats slowly at first and faster once held long enough
      if (this.repeatTimer == 10) {
         this.blinkTimer.reset();
         return;
      }

      if (this.repeatTimer > 5 && this.repeatTimer < 25) {
         if (this.blinkTimer.hasElapsedDelay(100.0)) {
            try {
               // Replays with the same key code, so the repeat tracking is kept.
               this.handleKeyTyped(this.lastChar, this.keyCode);
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.blinkTimer.reset();
         }

         return;
      }

      if (this.repeatTimer > 25 && this.blinkTimer.hasElapsedDelay(25.0)) {
         try {
            this.handleKeyTyped(this.lastChar, this.keyCode);
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.blinkTimer.reset();
      }
   }

   /**
    * Rebuilds chars from one-, two- and three-byte UTF-8 style patterns; for example bytes C3 A9
    * give (3 << 6) | 0x29 = 233. A lead byte of 224 or more is dropped when fewer than two bytes
    * follow it.
    */
   private static String decode(byte[] bytes) {
      int length = 0;
      char[] chars = new char[bytes.length];

      for (int index = 0; index < chars.length; index++) {
         int value = bytes[index] & 255;
         if (value < 128) {
            chars[length++] = (char)value;
         } else if (value < 224) {
            char twoByte = (char)((value & 31) << 6);
            twoByte = (char)(twoByte | (char)(bytes[++index] & 63));
            chars[length++] = twoByte;
         } else if (index < chars.length - 2) {
            char threeByte = (char)((value & 15) << 12);
            threeByte = (char)(threeByte | (char)((bytes[++index] & 63) << 6));
            threeByte = (char)(threeByte | (char)(bytes[++index] & 63));
            chars[length++] = threeByte;
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * The unchecked generic cast lets any Throwable escape undeclared, and the return type lets
    * callers write "throw rethrow(e)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         long key = STRING_KEY ^ 0x0000080A97514A6EL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         byte mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit key into 8 bytes, most significant first.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)((int)(key << 8 * index >>> 56));
         }

         // DES in CBC mode with an all-zero 8-byte IV.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String encrypted = "";
         // The decrypted bytes go through decode and are interned.
         EXTRA_ALLOWED_CHARS = decode(cipher.doFinal(encrypted.getBytes("ISO-8859-1"))).intern();
      } catch (Throwable e) {
         // Any failure here escapes from class initialisation unchanged.
         throw rethrow(e);
      }
   }
}
