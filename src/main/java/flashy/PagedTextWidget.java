/*
 * Shows a centred title, a block of wrapped text lines and one button that returns to the parent
 * screen. The constructor stores the title and the source of the body text. init wraps that body
 * to the screen width and places the button beneath it. render lays the title and lines out around
 * the vertical centre, using the height that init computed. The button label is a caption
 * decrypted once when the class loads.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PagedTextWidget extends BaseScreen {
   public static boolean assertionsDisabled;
   private static final String caption;
   private List pages;
   private String formattedText;
   private final BaseScreen parent;
   private Expression font;
   private int contentHeight;

   /**
    * Bytes below 0xC0 become one char each, and 0xC0 to 0xDF start a two-byte char. A higher lead
    * byte forms a three-byte char only when two more bytes follow it. The output array can be as
    * long as the input because each char uses at least one byte.
    */
   private static String readModifiedUtf8(byte[] b) {
      int outLen = 0;
      int inLen = b.length;

      char[] out = new char[inLen];

      for (int j = 0; j < inLen; j++) {
         int c = b[j] & 0xFF;
         if (c < 0xC0) {
            out[outLen++] = (char) c;
         } else if (c < 0xE0) {
            out[outLen++] = (char) ((c & 0x1F) << 6 | (b[++j] & 0x3F));
         } else if (j < inLen - 2) {
            out[outLen++] = (char) ((c & 0x0F) << 12 | (b[++j] & 0x3F) << 6 | (b[++j] & 0x3F));
         }
      }

      return new String(out, 0, outLen);
   }

   // Decrypts the caption string.
   static {
      try {
         long cipherKey = Flashy.keys(0x97dcc13d81c35f43L ^ 0x77dfc02f5a82dc3fL,
               0x6d654c56e020b99L ^ 0xe05586d5df4c244bL, MethodHandles.lookup().lookupClass())
               .get(0x151fba46cdd5f096L ^ 0x151f6d4689c67fa6L)
               ^ (0xbe31f1160f8580b3L ^ 0xbe3195ecbf39bed8L);

         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[8];
         for (int i = 0; i < key.length; i++) {
            // Takes the key bytes most significant first: i = 0 keeps the top 8 bits of cipherKey
            // and i = 7 keeps the lowest 8.
            key[i] = (byte) (cipherKey << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

         caption = readModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void init() {
      this.buttons.clear();
      this.pages = this.fontRenderer.wrapLines(this.font.getKind(), this.width - 50);
      this.contentHeight = this.pages.size() * this.fontRenderer.lineHeight;
      // Button 0 sits one line below the text block; with height 240 and three 9-pixel lines,
      // contentHeight is 27 and y = 120 + 13 + 9 = 142.
      this.buttons.add(new Rect(0, this.width / 2 - 100, this.height / 2 + this.contentHeight / 2 + this.fontRenderer.lineHeight,
            StringFormatter.format(caption, new Object[0])));
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      this.drawDefaultBackground();
      this.drawCenteredText(this.fontRenderer, this.formattedText, (float) (this.width / 2),
            this.height / 2 - this.contentHeight / 2 - this.fontRenderer.lineHeight * 2, 0xAAAAAA);
      int y = this.height / 2 - this.contentHeight / 2;

      // pages is only set by init, so this check lets render run before init without failing.
      if (this.pages != null) {
         Iterator iterator = this.pages.iterator();

         while (iterator.hasNext()) {
            String page = (String) iterator.next();

            this.drawCenteredText(this.fontRenderer, page, (float) (this.width / 2), y, 0xFFFFFF);
            y += this.fontRenderer.lineHeight;
         }
      }

      super.render(mouseX, mouseY, partialTicks);
   }

   @Override
   protected void actionPerformed(Button button) throws IOException {
      if (button.index == 0) {
         Client.displayScreen(this.parent);
      }

   }

   // Key presses are ignored.
   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
   }

   public PagedTextWidget(BaseScreen parent, String text, Expression font) {
      this.parent = parent;
      this.formattedText = StringFormatter.format(text, new Object[0]);
      this.font = font;
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
