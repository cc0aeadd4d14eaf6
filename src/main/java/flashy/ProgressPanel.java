/*
 * Shows a progress screen fed through JsonWriter2 calls: writeString sets the upper label and sets
 * the title to a fixed string decrypted when the class loads, writeName sets the title and resets
 * progress to 0, writeNumber sets the percentage and flush marks it ready. Once ready, render
 * draws nothing and closes the screen unless the client is connected to Realms. The fixed title
 * comes from DES decryption in the static initializer, decoded by a local UTF-8 reader.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProgressPanel extends BaseScreen implements JsonWriter2 {
   private String title;
   private String label;
   private int progress;
   /**
    * Set by flush and never cleared.
    */
   private boolean ready;
   
   @Override
   public void writeNumber(int progress) {
      this.progress = progress;
   }

   @Override
   public void flush() {
      this.ready = true;
   }

   @Override
   public void writeName(String title) {
      this.title = title;
      this.writeNumber(0);
   }

   @Override
   public void render(int mouseX, int mouseY, float partialTicks) {
      if (this.ready) {
         if (!this.client.isConnectedToRealms()) {
            // Passing null as the screen closes this one; when connected to Realms the screen
            // stays but is no longer drawn.
            this.client.displayScreen((BaseScreen)null);
         }
         return;
      }
      this.drawDefaultBackground();
      this.drawCenteredLabel(this.font, this.label, (float)(this.width / 2), 70, 0xFFFFFF);
      // Draws, for example, title "Saving" with progress 40 as "Saving 40%", centered 20 pixels
      // below the label.
      this.drawCenteredLabel(this.font, this.title + " " + this.progress + "%", (float)(this.width / 2), 90, 0xFFFFFF);
      super.render(mouseX, mouseY, partialTicks);
   }

   @Override
   public void writeRaw(String text) {
      this.writeString(text);
   }

   public ProgressPanel() {
      this.label = "";
      this.title = "";
   }
   
   /**
    * Decodes one- to three-byte UTF-8 sequences by hand into a char array sized for the worst case
    * of one char per byte. Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233, "é"; 0xE2 0x82 0xAC gives
    * (2 << 12) | (2 << 6) | 44 = 8364, "€". A three-byte lead with fewer than two bytes after it
    * adds nothing.
    */
   private static String readUtf8Bytes(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      for(int length = chars.length; index < length; ++index) {
         int value = bytes[index] & 255;
         if(value < 128) {
            chars[count++] = (char)value;
         } else {
            char decoded;
            if(value < 224) {
               decoded = (char)((char)(value & 31) << 6);
               ++index;
               decoded = (char)(decoded | (char)(bytes[index] & 63));
               chars[count++] = decoded;
            } else if(index < length - 2) {
               decoded = (char)((char)(value & 15) << 12);
               ++index;
               decoded = (char)(decoded | ((char)(bytes[index] & 63) << 6));
               ++index;
               decoded = (char)(decoded | (char)(bytes[index] & 63));
               chars[count++] = decoded;
            }
         }
      }
      return new String(chars, 0, count);
   }
   
   /**
    * Derived once at class load from this class's lookup; the static initializer mixes it into the
    * DES key.
    */
   private static final long cipherKey = Obfuscation.forClass(0x695d3c0b68c36cd3L ^ 0x820f9b6b4bc310fL, 0xdced4cdcd24a4ad9L ^ 0xafeb3bb7f0435bd2L, MethodHandles.lookup().lookupClass()).key(0x8c4f4e9903c4d0d5L ^ 0x8c4fcb05bd5f4d04L);
   private static final String encodedLabel;

   @Override
   public void writeString(String s) {
      long ck = cipherKey ^ (0xa049f29cf3e16528L ^ 0xa0498d9d516b761bL);
      this.label = s;
      // Whatever text was passed goes to the label; the title becomes the fixed decrypted string
      // with progress reset to 0.
      this.writeName(encodedLabel);
   }
   
   static {
      try {
         long ck = cipherKey ^ (0x8eb6b48ae7d18186L ^ 0x8eb6d386a62e46faL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // key bytes are taken from the derived long, most significant byte first
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (ck >>> 56);
         for (int i = 1; i < 8; i++) {
            // Shifting left by i bytes and then right by 56 keeps byte i; for i = 1 this is the
            // second most significant byte.
            keyBytes[i] = (byte) (ck << i * 8 >>> 56);
         }
         // CBC with an IV of eight zero bytes.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         encodedLabel = readUtf8Bytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure escapes unwrapped as an unchecked throw, so class initialization fails.
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
