/*
 * Shows a screen with a label line and a value line centred over a gradient, plus one button whose
 * caption comes from formatText. formatText is produced once in the static initialiser by
 * DES-decrypting a byte string and decoding it with unpackChars. Any failure there is rethrown
 * unchecked, so the class cannot load. resetFocus passes null to displayScreen whatever button it
 * receives.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DetailPanel extends BaseScreen {
   private String value;
   private String label;
   private static final String formatText;
   /**
    * Depends on the class object returned by MethodHandles.lookup().lookupClass(), so it is tied
    * to this exact class; the static block XORs it with a constant to get the DES key.
    */
   private static final long seedKey = KeyDeriver.combine(0x38be811fc387cfe9L ^ 0x3db498a29b05c425L, 0xb01e707f71e8e7a4L ^ 0xc86b551158cdbaf1L, MethodHandles.lookup().lookupClass()).findNext(0xd804d9403c40d445L ^ 0xd80410efadbcc2f8L);
   public static boolean assertionsDisabled;

   @Override
   protected void onCharTyped(char ch, int code) throws IOException {
   }

   @Override
   protected void resetFocus(Button button) throws IOException {
      this.client.displayScreen((BaseScreen)null);
   }

   @Override
   public void addHeaderRow() {
      long salt = seedKey ^ (0x523d7dab61089e3L ^ 0x523ce6691ea08d2L);
      super.addHeaderRow();
      // Button id 0 sits at x = width / 2 - 100 (for example 220 on a 640-wide screen) and y 140;
      // its caption is formatText run through StringFormatter.format with no arguments.
      this.buttons.add(new Button(0, this.width / 2 - 100, 140, StringFormatter.format(formatText, new Object[0])));
   }

   // Decodes the decrypted bytes (one, two or three bytes per char) into a string.
   private static String unpackChars(byte[] bytes) {
      // count is the number of chars written so far; temp is sized to the byte count because each
      // char uses at least one byte.
      int count = 0;
      int length = bytes.length;
      char[] temp = new char[length];
      int index = 0;

      while(index < length) {
         int first = 255 & bytes[index];
         // Any lead byte below 0xC0 becomes a char of the same value, including 0x80 to 0xBF.
         if (first < 192) {
            temp[count++] = (char)first;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (first < 224) {
            // Two-byte form: the low 5 bits of the lead byte become bits 6 to 10, so 0xC3 0xA9
            // gives (3 << 6) | 0x29 = 0xE9.
            char topbits = (char)((char)(first & 31) << 6);
            ++index;
            char middlebits = (char)(topbits | (char)(bytes[index] & 63));
            temp[count++] = middlebits;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // Three-byte form: the low 4 bits go to bits 12 to 15, so 0xE2 0x82 0xAC gives 0x2000
            // | 0x80 | 0x2C = 0x20AC.
            char topbits = (char)((char)(first & 15) << 12);
            ++index;
            char middlebits = (char)(topbits | (char)(bytes[index] & 63) << 6);
            ++index;
            char part3 = (char)(middlebits | (char)(bytes[index] & 63));
            temp[count++] = part3;
         }

         // Moves past the last byte the branch consumed, so the next pass starts on a lead byte.
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Multi-byte chars leave the tail of temp unused, so only the first count chars form the
      // string.
      return new String(temp, 0, count);
   }

   public DetailPanel(String label, String value) {
      this.label = label;
      this.value = value;
   }

   @Override
   public void drawLabels(int mouseX, int mouseY, float partialTicks) {
      // The gradient fills the whole screen; both strings use colour 0xFFFFFF, label at y 90 above
      // value at y 110, and super.drawLabels runs last so its drawing lands on top.
      this.drawGradient(0, 0, this.width, this.height, -12574688, -11530224);
      this.drawCenteredString(this.font, this.label, (float)(this.width / 2), 90, 16777215);
      this.drawCenteredString(this.font, this.value, (float)(this.width / 2), 110, 16777215);
      super.drawLabels(mouseX, mouseY, partialTicks);
   }

   // Decrypts the format key with a DES key derived from the seed.
   static {
      try {
         long key = seedKey ^ (0xb4d0c8b2d60aadebL ^ 0xb4d081f8badc6772L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit key big-endian into 8 bytes, so key 0x0102030405060708 gives bytes 01
         // through 08.
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            // Shifting left by i * 8 and then unsigned right by 56 isolates byte i.
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }

         // CBC mode with an IV of eight zero bytes; PKCS5 padding is stripped by doFinal.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         // ISO-8859-1 maps each char to one byte of the same value, so the cipher sees the
         // literal's exact byte values.
         String src = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         formatText = src;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable error) {
         // Any checked or unchecked failure escapes the initialiser unchanged.
         throw rethrow(error);
      }
   }

   /**
    * The unchecked cast to T lets a checked exception be thrown without being declared; the return
    * type lets callers write throw rethrow(...) so the compiler sees the block end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }
}
