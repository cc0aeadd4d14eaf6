/*
 * Lazily builds a local, in-JVM event loop group whose threads take their names from a format
 * string decrypted once in the static block. There the class key becomes DES key bytes, the cipher
 * runs DES/CBC/PKCS5Padding, and decodeString turns the plaintext into characters that are
 * interned into threadNamePattern. The JVM runs that block before compute() can be called, so the
 * pattern is always present when the group is built.
 */
package flashy;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.local.LocalEventLoopGroup;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelContext$3 extends LazyValue {
   /**
    * Value from CachedNode tied to this class via lookupClass(); the static block XORs it with a
    * constant to form the DES key source.
    */
   private static final long key = CachedNode.combine(0x96d3a7692eea92f5L ^ 0xff86c738eb20d4dbL, 0xa492d19ecc639d5dL ^ 0xdcca3110dcd356eaL, MethodHandles.lookup().lookupClass()).findNext(0x7e7992d328af395eL ^ 0x7e790aa7bd357593L);
   private static final String threadNamePattern;
   public static boolean assertionsDisabled;

   /**
    * Because T is erased, the cast never checks anything, and checked exceptions pass out
    * undeclared; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Turns the decrypted bytes back into characters of one, two or three bytes each.
   private static String decodeString(byte[] bytes) {
      int count = (int) ((long) 1692542539 ^ 1692542539);
      int length;
      // Every character takes one byte or more, so count can never exceed bytes.length; new String
      // uses count to drop unused slots.
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) 1250213174 ^ 1250213174);

      while (index < length) {
         int lead;
         // Masking makes a negative signed byte unsigned before the range checks decide how many
         // bytes follow.
         if ((lead = (int) ((long) 1799234515 ^ 1799234348) & bytes[index]) < (int) ((long) -1336277318 ^ -1336277382)) {
            chars[count++] = (char) lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < (int) ((long) -1107442005 ^ -1107442101)) {
            char high = (char) ((char) (lead & (int) ((long) 427807311 ^ 427807312)) << (int) ((long) -546961553 ^ -546961559));
            ++index;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1515341276 ^ -1515341285)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) 203307313 ^ 203307315)) {
            char high = (char) ((char) (lead & (int) ((long) -1154497526 ^ -1154497531)) << (int) ((long) 695358878 ^ 695358866));
            ++index;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1042514872 ^ 1042514823)) << (int) ((long) -1489519219 ^ -1489519221));
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1127771239 ^ -1127771226)));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) 1409357592 ^ 1409357592), count);
   }

   @Override
   protected LocalEventLoopGroup compute() {
      long derivedKey = key ^ (0xb44c26bd73b5e45aL ^ 0xb44c7e9db4a8e0e3L);
      // Thread count and daemon flag are constant expressions; the factory formats
      // threadNamePattern to name each thread it creates.
      return new LocalEventLoopGroup((int) ((long) 1778978352 ^ 1778978352), (new ThreadFactoryBuilder()).setNameFormat(threadNamePattern).setDaemon((int) ((long) -983672483 ^ -983672484) != 0).build());
   }

   // Decrypts the thread name format with a DES key derived from the class key.
   static {
      try {
         long derivedKey = key ^ (0x2633bd697a1304f5L ^ 0x2633b392716aa33eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) -894080902 ^ -894080904);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 78169549 ^ 78169541)];
         // The top bits of derivedKey fill byte zero; the loop shifts each following slice up to
         // the top and down again, giving one byte per position.
         keyBytes[(int) ((long) 685728656 ^ 685728656)] = (byte) (int) (derivedKey >>> (int) ((long) 366886026 ^ 366886066));
         int position = (int) ((long) 1855062392 ^ 1855062393);

         while (position < (int) ((long) -52807053 ^ -52807045)) {
            keyBytes[position] = (byte) (int) (derivedKey << position * (int) ((long) -1871837512 ^ -1871837520) >>> (int) ((long) -1699787900 ^ -1699787844));
            ++position;
            if (ChannelContext$3.assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 1721887217 ^ 1721887225)]));
         int flagValue = (int) ((long) 1422623016 ^ -1422623017);
         if (assertionsDisabled) {
            throw null;
         }
         String decoded = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }
         threadNamePattern = decoded;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Escapes class initialization as ExceptionInInitializerError, after which the class
         // cannot be loaded for use.
         throw rethrow(thrown);
      }
   }
}
