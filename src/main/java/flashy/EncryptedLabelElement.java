/*
 * Supplies a TitledElement's title from a label that is decrypted once, when the class is
 * initialized. The static initializer gets a 64-bit seed from CachedNode and turns it into an
 * eight-byte DES key. It decrypts a stored byte string in CBC mode and decodes the result with
 * bytesToText. getTitle then formats that label.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.security.spec.KeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedLabelElement extends TitledElement {
   private static final long keySeed;
   private static final String decodedLabel;
   public static boolean assertionsDisabled;

   static {
      long seed = CachedNode.combine(0xc23d908c71e0db94L ^ 0x2e4814c94e549e0cL, 0xfea4aa647f78f375L ^ 0x3cab5d131d06dffdL, MethodHandles.lookup().lookupClass()).findNext(0xc2ffedb2bfad3102L ^ 0xc2fff88e7cb19983L);
      keySeed = seed;
      // The key material is the seed mixed with a fixed mask, so a different seed gives a
      // different key.
      long keyValue = keySeed ^ (0xa883317fa50db919L ^ 0xa8831b9296b60dd3L);

      // The label text is stored DES-encrypted; the key bytes come from the class seed.
      try {
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // The value 2 equals Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] key = new byte[8];
         // Key bytes are taken big-endian: byte 0 is the top eight bits of keyValue.
         key[0] = (byte)(keyValue >>> 56);

         for(int j = 1; j < 8; ++j) {
            // Shifting left by 8*j bits and then right by 56 isolates byte j, so byte 7 ends up
            // holding the lowest eight bits.
            key[j] = (byte)(keyValue << j * 8 >>> 56);
            if (EncryptedLabelElement.assertionsDisabled) {
               throw null;
            }
         }

         KeySpec keySpec = new DESKeySpec(key);
         SecretKey secretKey = skf.generateSecret(keySpec);
         byte[] iv = new byte[8];
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         cipher.init(mode, secretKey, ivSpec);
         if (EncryptedLabelElement.assertionsDisabled) {
            throw null;
         }

         byte[] input = "".getBytes("ISO-8859-1");
         byte[] decoded = cipher.doFinal(input);
         String label = bytesToText(decoded).intern();
         if (EncryptedLabelElement.assertionsDisabled) {
            throw null;
         }

         decodedLabel = label;
         if (EncryptedLabelElement.assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets checked exceptions leave the static initializer without being wrapped or
         // declared here.
         throw rethrow(thrown);
      }
   }

   // Decodes one-, two- and three-byte character sequences into a string.
   private static String bytesToText(byte[] b) {
      int outLen = 0;
      int cs = 0;
      char[] chars = new char[b.length];

      while(cs < chars.length) {
         int c0;
         if ((c0 = 255 & b[cs]) < 192) {
            chars[outLen++] = (char)c0;
            if (EncryptedLabelElement.assertionsDisabled) {
               throw null;
            }
         } else if (c0 < 224) {
            char c = (char)((c0 & 31) << 6 | b[++cs] & 63);
            chars[outLen++] = c;
            if (EncryptedLabelElement.assertionsDisabled) {
               throw null;
            }
         } else if (cs < chars.length - 2) {
            char c = (char)((c0 & 15) << 12 | (b[++cs] & 63) << 6 | b[++cs] & 63);
            chars[outLen++] = c;
         }

         ++cs;
         if (EncryptedLabelElement.assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, outLen);
   }

   @Override
   protected String getTitle() {
      long title = keySeed ^ (0x196ddaa3797b4f8dL ^ 0x196d8d9f048ec307L);
      return StringFormatter.format(decodedLabel, new Object[0]);
   }

   public EncryptedLabelElement(GameClient2 id, int index, int offset, List entries) {
      super(id, index, offset, entries);
   }

   /**
    * The cast to the type parameter makes the compiler treat the throw as unchecked. The
    * RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }
}
