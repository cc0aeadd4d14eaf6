/*
 * Lazily builds a Linux epoll event loop group whose threads are named from a format string
 * decrypted once during static initialization. The static block derives DES key bytes from the
 * class key, decrypts with DES/CBC/PKCS5Padding, rebuilds characters through decodeString and
 * interns them into threadNamePattern. Because the JVM completes that block before compute() can
 * run, the factory always receives the finished pattern.
 */
package flashy;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.epoll.EpollEventLoopGroup;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelContext$2 extends LazyValue {
   /**
    * Per-class value from CachedNode, looked up for this class through lookupClass(); XORed with a
    * constant in the static block to give the DES key material.
    */
   private static final long key = CachedNode.combine(0x7a0769e7abdd07beL ^ 0xda0bbacf35e8eee1L, 0x820e8af99ce93bdaL ^ 0x146a5bcaae458c54L, MethodHandles.lookup().lookupClass()).findNext(0x9d20fe4076effe92L ^ 0x9d201f5d5d7c69fdL);
   private static final String threadNamePattern;
   public static boolean assertionsDisabled;

   @Override
   protected EpollEventLoopGroup compute() {
      long derivedKey = key ^ (0x82bc48d81a9c4401L ^ 0x82bc34741c2441c5L);
      // The group size and daemon setting come from constant expressions, while every thread the
      // Guava factory creates is named by formatting threadNamePattern.
      return new EpollEventLoopGroup((int) ((long) 2042265244 ^ 2042265244), (new ThreadFactoryBuilder()).setNameFormat(threadNamePattern).setDaemon((int) ((long) -1210302933 ^ -1210302934) != 0).build());
   }

   // Decrypts the thread name format with a DES key derived from the class key.
   static {
      try {
         long derivedKey = key ^ (0xd62be9071f33de6dL ^ 0xd62b914384c3a702L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) -202820893 ^ -202820895);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) -1570102551 ^ -1570102559)];
         // Byte zero holds the highest bits of derivedKey; each loop pass shifts the next slice to
         // the top, then back down, so every position receives a different byte of the value.
         keyBytes[(int) ((long) 358570130 ^ 358570130)] = (byte) (int) (derivedKey >>> (int) ((long) -2043652495 ^ -2043652535));
         int position = (int) ((long) 1180150705 ^ 1180150704);

         while (position < (int) ((long) -2043329729 ^ -2043329737)) {
            keyBytes[position] = (byte) (int) (derivedKey << position * (int) ((long) 1446593209 ^ 1446593201) >>> (int) ((long) 2130047742 ^ 2130047686));
            ++position;
            if (ChannelContext$2.assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 838951277 ^ 838951269)]));
         int flagValue = (int) ((long) -1813343846 ^ 1813343845);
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
         // Rethrown unchecked; the JVM wraps it in ExceptionInInitializerError, so a failed
         // decryption leaves this class unusable.
         throw rethrow(thrown);
      }
   }

   // Turns the decrypted bytes back into characters of one, two or three bytes each.
   private static String decodeString(byte[] bytes) {
      int count = (int) ((long) -268340398 ^ -268340398);
      int length;
      // No character uses fewer than one byte, so an array as long as the input always has room
      // and count marks how much of it is filled.
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) 1994609153 ^ 1994609153);

      while (index < length) {
         int lead;
         // The mask lifts negative signed bytes to their unsigned value so the following range
         // comparisons work.
         if ((lead = (int) ((long) 955239291 ^ 955239300) & bytes[index]) < (int) ((long) -2124127149 ^ -2124127085)) {
            chars[count++] = (char) lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < (int) ((long) -18129688 ^ -18129912)) {
            char high = (char) ((char) (lead & (int) ((long) 1847980594 ^ 1847980589)) << (int) ((long) 561407248 ^ 561407254));
            ++index;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) -927929629 ^ -927929636)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) 266296305 ^ 266296307)) {
            char high = (char) ((char) (lead & (int) ((long) -609740020 ^ -609740029)) << (int) ((long) 1635535208 ^ 1635535204));
            ++index;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) 1077398835 ^ 1077398796)) << (int) ((long) 90790891 ^ 90790893));
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -2072193580 ^ -2072193557)));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) -12220233 ^ -12220233), count);
   }

   /**
    * The unchecked cast to the erased T lets checked exceptions escape undeclared; callers put
    * throw before the call only to end the compiler's flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
