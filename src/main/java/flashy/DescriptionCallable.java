/*
 * Builds a description string from the outer entity's module name, a fixed piece of text, the
 * entity's canonical class name and a closing parenthesis. The fixed text is decrypted once,
 * during class initialization, with DES in CBC mode and a key derived from the class key, then
 * decoded by a local UTF-8 routine. Every call reuses that shared text, so call works only after
 * static initialization has succeeded.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DescriptionCallable implements Callable {
   private static final long key = KeyDeriver.forClass(0xdf502585915db21L ^ 0xf0f1309e59eb8644L,
      0x7f7a84eeb7297d6aL ^ 0x10dcb44759f3b282L, MethodHandles.lookup().lookupClass())
      .derive(0x49fbda9febf12602L ^ 0x49fbd9ad8bb0c234L);
   /**
    * Shared by every instance and assigned only in the static block, so a failed decryption leaves
    * the class unable to initialize.
    */
   private static final String prefix;
   final Entity outer;

   // Decrypts the text placed between the module name and the class name,
   // using a DES key built from the bytes of the class key.
   static {
      try {
         long l = key ^ (0xb203af27c63ad418L ^ 0xb203e02d54acd591L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)-656556273 ^ -656556275);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)-1346048182 ^ -1346048190)];
         // The first key byte comes from a right shift of l; the loop fills the remaining bytes.
         keyBytes[(int)((long)-1034512628 ^ -1034512628)] = (byte)(int)(l >>> (int)((long)1276352750 ^ 1276352726));
         int index = (int)((long)1428965423 ^ 1428965422);

         while (index < (int)((long)1482666339 ^ 1482666347)) {
            // Each later byte is l shifted left by a multiple of the index and then right, which
            // isolates a different slice of l.
            keyBytes[index] = (byte)(int)(l << index * (int)((long)1273222630 ^ 1273222638)
               >>> (int)((long)-100263057 ^ -100263081));
            index++;
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte
            [(int)((long)-854803516 ^ -854803508)]));
         // intern returns the canonical instance of the decoded text, which call then appends.
         prefix = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public String call() throws Exception {
      long l = key ^ (0x882ffec71ff3ee32L ^ 0x882fa4d42cb562fcL);
      return (new StringBuilder(String.valueOf(ModuleRegistry2.nameOfModule(this.outer
         )))).append(prefix).append(this.outer.getClass().getCanonicalName()).append(")").toString();
   }

   DescriptionCallable(Entity outer) {
      this.outer = outer;
   }

   // Decodes one-, two- and three-byte sequences into chars; an incomplete
   // trailing three-byte sequence is skipped.
   private static String decodeUtf8(byte[] bytes) {
      int count = (int)((long)220176729 ^ 220176729);
      int length;
      // Each sequence of one to three bytes yields exactly one char, so the byte count bounds the
      // char count; count tracks the chars actually written.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-1629667949 ^ -1629667949);

      while (index < length) {
         int value;
         // Java bytes are signed, so the lead byte is masked to an unsigned value first; its size
         // decides which branch decodes it.
         if ((value = (int)((long)-1592809521 ^ -1592809680) & bytes[index]) < (int)((long)-1484568407 ^ -1484568471)) {
            chars[count++] = (char)value;
         } else if (value < (int)((long)-34660193 ^ -34660225)) {
            char high = (char)((char)(value & (int)((long)-147181968 ^ -147181969)) << (int)
               ((long)657159469 ^ 657159467));
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & (int)((long)1762178238 ^ 1762178177)));
         } else if (index < length - (int)((long)-660909287 ^ -660909285)) {
            // The lead byte's bits and the middle byte's bits are shifted left before the last
            // byte's low bits are OR-ed in.
            char high = (char)((char)(value & (int)((long)2145826465 ^ 2145826478)) << (int)
               ((long)327944155 ^ 327944151));
            index++;
            char middle = (char)(high | (char)(bytes[index]
                  & (int)((long)-1621478590 ^ -1621478531)) << (int)((long)2001816068 ^ 2001816066));
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & (int)((long)1984596522 ^ 1984596501)));
         }

         // This shared increment steps past the last byte consumed by whichever branch ran.
         index++;
      }

      // Only the first count chars hold decoded data; the rest of the array stays unused.
      return new String(chars, (int)((long)1726271515 ^ 1726271515), count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
