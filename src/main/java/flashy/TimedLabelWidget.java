/*
 * A screen with no buttons that shows a single caption and does not pause the game. Every
 * twentieth call to tick sends a VersionPacket through its NetHandler. The caption is decrypted
 * once at class load and formatted again on each render.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TimedLabelWidget extends BaseScreen {
   public static boolean assertionsDisabled;
   private NetHandler owner;
   private static final String caption;
   private int tickCount;

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      this.drawBackground(0);
      // The caption is reformatted each frame and drawn centred, 50 pixels above the middle.
      this.drawCenteredText(this.fontRenderer, StringFormatter.format(caption, new Object[0]), (float) (this.width / 2),
            this.height / 2 - 50, 0xFFFFFF);
      super.render(mouseX, mouseY, partialTicks);
   }

   @Override
   public boolean doesPauseGame() {
      return false;
   }

   // Sends a version packet every 20 ticks.
   @Override
   public void tick() {
      this.tickCount += 1;

      // tickCount rises before the test, so the first packet goes out on the 20th call, then on
      // the 40th, and so on.
      if (this.tickCount % 20 == 0) {
         this.owner.sendPacket(new VersionPacket());
      }
   }

   private static String readModifiedUtf8(byte[] b) {
      int outLen = 0;
      int inLen = b.length;

      char[] out = new char[inLen];

      // Decodes the same way as the caption reader in PagedTextWidget: one, two or three bytes per
      // char by lead byte, and a three-byte lead is dropped unless two bytes follow it.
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

   // Key presses are ignored.
   @Override
   protected void keyTyped(char typedChar, int keyCode) throws IOException {
   }

   // Decrypts the caption string.
   static {
      try {
         long cipherKey = Flashy.keys(0xaa567b0d55887378L ^ 0xe612601ef8c7c597L,
               0x1b4d9a81dc4ce332L ^ 0x69c46907814a1e7cL, MethodHandles.lookup().lookupClass())
               .get(0x18b509626e37f951L ^ 0x18b5be84f2715385L)
               ^ (0xf8c8abf4b17d3dc2L ^ 0xf8c8cc68ef21f589L);

         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[8];
         for (int i = 0; i < key.length; i++) {
            // Key bytes are taken most significant first, from bits 63–56 down to bits 7–0.
            key[i] = (byte) (cipherKey << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

         caption = readModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // sneakyThrow rethrows any failure unchecked, so a failed decryption makes class
         // initialization fail.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void init() {
      this.buttons.clear();
   }

   public TimedLabelWidget(NetHandler owner) {
      this.owner = owner;
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
