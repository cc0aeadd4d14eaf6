/*
 * Lazily builds an NIO event loop group whose thread names follow a format string that the static
 * block decrypts once. That block turns the class key into DES key bytes, decrypts with
 * DES/CBC/PKCS5Padding, rebuilds characters with decodeString and interns the result into
 * threadNamePattern. The JVM finishes class initialization before any instance call, so compute()
 * always sees the pattern already set.
 */
package flashy;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.netty.channel.nio.NioEventLoopGroup;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelContext$1 extends LazyValue {
   /**
    * Obtained from CachedNode for this exact class via lookupClass(); the static block XORs it
    * with a constant before spreading it into DES key bytes.
    */
   private static final long key = CachedNode.combine(0x31193f4b567875e9L ^ 0x26fbce0427bc97c8L, 0x2159e0a54512b819L ^ 0x5a27c1ee459e5e26L, MethodHandles.lookup().lookupClass()).findNext(0xeccfa6ba05983f83L ^ 0xeccf125050f14619L);
   private static final String threadNamePattern;
   public static boolean assertionsDisabled;

   /**
    * Erasure makes the cast to T unchecked, so any Throwable, checked or not, leaves without a
    * throws clause; the return type exists only so callers can write throw in front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Turns the decrypted bytes back into characters of one, two or three bytes each.
   private static String decodeString(byte[] bytes) {
      int count = (int) ((long) -486803103 ^ -486803103);
      int length;
      // Each character consumes at least one byte, so count stays within bytes.length and this
      // array cannot overflow; the returned String keeps only the first count chars.
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) -1992961403 ^ -1992961403);

      while (index < length) {
         int lead;
         // Masking turns a negative signed byte into its unsigned value before the range checks
         // below compare it.
         if ((lead = (int) ((long) -1424900433 ^ -1424900528) & bytes[index]) < (int) ((long) -206032799 ^ -206032735)) {
            chars[count++] = (char) lead;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (lead < (int) ((long) -653706458 ^ -653706298)) {
            char high = (char) ((char) (lead & (int) ((long) -1868247629 ^ -1868247636)) << (int) ((long) -1183137313 ^ -1183137319));
            ++index;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) 554531107 ^ 554531100)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) 130031768 ^ 130031770)) {
            char high = (char) ((char) (lead & (int) ((long) -1666249702 ^ -1666249707)) << (int) ((long) -608840981 ^ -608840985));
            ++index;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) -2047551305 ^ -2047551352)) << (int) ((long) -378314853 ^ -378314851));
            ++index;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -1552500686 ^ -1552500723)));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) 1965785497 ^ 1965785497), count);
   }

   @Override
   protected NioEventLoopGroup compute() {
      long derivedKey = key ^ (0xdb803b5c14ba5740L ^ 0xdb806f6a7eaf2e6cL);
      // Thread count and daemon flag come from constant expressions; ThreadFactoryBuilder names
      // each new thread by formatting threadNamePattern.
      return new NioEventLoopGroup((int) ((long) -1469703239 ^ -1469703239), (new ThreadFactoryBuilder()).setNameFormat(threadNamePattern).setDaemon((int) ((long) 1636136900 ^ 1636136901) != 0).build());
   }

   // Decrypts the thread name format with a DES key derived from the class key.
   static {
      try {
         long derivedKey = key ^ (0xb4d7c25c7891df19L ^ 0xb4d798e5eadd3dd0L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 777443620 ^ 777443622);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 2118033265 ^ 2118033273)];
         // The first key byte is the top of derivedKey; the loop then shifts each later slice to
         // the top and back down, taking one byte per position.
         keyBytes[(int) ((long) -537295146 ^ -537295146)] = (byte) (int) (derivedKey >>> (int) ((long) 1675932161 ^ 1675932217));
         int position = (int) ((long) 452849381 ^ 452849380);

         while (position < (int) ((long) -274333199 ^ -274333191)) {
            keyBytes[position] = (byte) (int) (derivedKey << position * (int) ((long) -1796595698 ^ -1796595706) >>> (int) ((long) 1616358323 ^ 1616358283));
            ++position;
            if (ChannelContext$1.assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) 36420640 ^ 36420648)]));
         int flagValue = (int) ((long) -379283470 ^ 379283469);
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
         // Any failure here, such as a missing DES provider, ends class initialization with
         // ExceptionInInitializerError, and the class cannot be used afterwards.
         throw rethrow(thrown);
      }
   }
}
