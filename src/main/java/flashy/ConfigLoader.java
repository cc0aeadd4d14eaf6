/*
 * Builds an encoding name once at class load by DES-decrypting a constant with a key derived from
 * a seed that KeyTable returns for this class. As a load callback it decodes downloaded bytes with
 * that name and parses them as JSON. An ItemParser bound to the base URL turns the JSON into a
 * RenderList, which is made visible and saved in ConfigStore under that URL.
 */
package flashy;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConfigLoader implements LoadCallback {
   private String baseUrl = null;
   private static final String charset;
   private static final long keySeed = KeyTable.forClass(0x8b3ddb04382fb158L ^ 0x5e26daa34e1de54aL,
         0xea999cfe51bc4d06L ^ 0x43d29e505e5d5104L, MethodHandles.lookup().lookupClass())
         .lookup(0xba16eb4346a2af53L ^ 0xba16654486dbe4edL);
   public static boolean assertionsDisabled;

   static {
      try {
         long seed = keySeed ^ (0x2edf936d5374668aL ^ 0x2edfddcb5b3ae885L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // key bytes are the seed in big-endian order
         byte[] key = new byte[8];
         key[0] = (byte)(seed >>> 56);

         // Each pass moves one byte to the top and back down, so a seed of 0x0102030405060708
         // yields key bytes 1 to 8.
         for (int index = 1; index < 8; index++) {
            key[index] = (byte)(seed << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         charset = decodeText(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         // Any failure, checked or not, escapes through rethrow, so the class fails to initialize.
         throw rethrow(thrown);
      }
   }

   public ConfigLoader(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   /**
    * The url and error are ignored and null data does nothing; a parse or store exception is
    * printed and swallowed.
    */
   @Override
   public void onComplete(String url, byte[] data, Throwable error) {
      boolean checkResult = Flags.isEnabled();
      if (data != null) {
         try {
            String text = new String(data, charset);
            JsonElement element = new JsonParser().parse(text);
            ItemParser parser = new ItemParser(this.baseUrl);
            RenderList list = parser.parseItems(element);
            if (checkResult) {
               if (list == null) {
                  return;
               }

               if (assertionsDisabled) {
                  throw new NullPointerException();
               }
            }

            list.setVisible(true);
            ConfigStore.store(this.baseUrl, list);
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

         if (assertionsDisabled) {
            throw new NullPointerException();
         }
      }
   }

   /**
    * Bytes below 0xC0 map straight to chars, 0xC0 to 0xDF join five bits with six from the next
    * byte, and 0xE0 and up join four bits with six from each of the next two when two remain, else
    * they are dropped; C3 A9 gives (3 << 6) | 0x29 = 0xE9.
    */
   private static String decodeText(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;

      while (index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char decoded = (char)((char)(value & 15) << 12);
            ++index;
            decoded = (char)(decoded | (char)(bytes[index] & 63) << 6);
            ++index;
            decoded = (char)(decoded | (char)(bytes[index] & 63));
            chars[count++] = decoded;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }

   /**
    * Erasure lets a checked Throwable pass as T unchecked, and the RuntimeException return type
    * lets callers write throw rethrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
