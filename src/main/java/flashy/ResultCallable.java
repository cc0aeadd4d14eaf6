/*
 * Supplies a string from the enclosing client's profiler as a Callable. call returns the
 * profiler's current path, except on the remote side with profiling off. In that case it returns a
 * fixed string decrypted once at class load. The decryption turns a KeyTable seed into an
 * eight-byte DES key, uses a zero IV, and passes the result through decodeUtf8 before interning
 * it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ResultCallable implements Callable<String>
{
   private static final String disabledResult;
   final GameClient2 outer;
   private static boolean assertionsDisabled;
   private static final long seed = KeyTable.forClass(0x51739bb0da9a14c6L ^ 0xb66252214de47e76L,
         0x770b0dc41ebb803cL ^ 0x9b46fba5fc791a3cL, MethodHandles.lookup().lookupClass())
         .get(0x9375c6d067388c73L ^ 0x9375513aa45b2069L);

   static
   {
      try
      {
         long key = seed ^ (0xc975a71f10fd35a9L ^ 0xc975f685c7bb089aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         int index = 1;
         while (index < 8)
         {
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            index++;
            if (assertionsDisabled)
            {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int flags = -1;
         if (assertionsDisabled)
         {
            throw null;
         }
         String text = decodeUtf8(cipher.doFinal(""
               .getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled)
         {
            throw null;
         }
         disabledResult = text;
         if (assertionsDisabled)
         {
            throw null;
         }
      }
      catch (Throwable t)
      {
         throw sneakyThrow(t);
      }
   }

   ResultCallable(GameClient2 outer)
   {
      this.outer = outer;
   }

   // Decodes modified UTF-8 bytes into a string
   private static String decodeUtf8(byte[] bytes)
   {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      int index = 0;
      while (index < length)
      {
         int value = 0xFF & bytes[index];
         // Bytes below 0xC0 map straight to a char of the same value, so stray continuation bytes
         // from 0x80 to 0xBF pass through unchanged.
         if (value < 0xC0)
         {
            chars[count++] = (char) value;
            if (assertionsDisabled)
            {
               throw null;
            }
         }
         else if (value < 0xE0)
         {
            // Two-byte form: a lead of 0xC3 followed by 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            chars[count++] = (char) (high | (char) (bytes[index] & 0x3F));
            if (assertionsDisabled)
            {
               throw null;
            }
         }
         else if (index < length - 2)
         {
            // Any lead of 0xE0 or more takes the three-byte path, but only when two more bytes
            // remain; otherwise the lead byte is dropped and nothing is written. Example: 0xE2
            // 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char) (middle | (char) (bytes[index] & 0x3F));
         }
         index++;
         if (assertionsDisabled)
         {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   @Override
   public java.lang.String call() throws java.lang.Exception
   {
      long key = seed ^ (0x633c7c69c4d6a610L ^ 0x633c0d7e4c76c9ffL);
      boolean remote = Flags.isRemote();
      Profiler profiler = this.outer.profiler;
      if (remote)
      {
         // Only the remote side checks enabled; elsewhere the current path is returned whether or
         // not profiling is on.
         if (!profiler.enabled)
         {
            return disabledResult;
         }
         if (assertionsDisabled)
         {
            throw null;
         }
         profiler = this.outer.profiler;
         if (assertionsDisabled)
         {
            throw null;
         }
      }
      String path = profiler.currentPath();
      if (assertionsDisabled)
      {
         throw null;
      }
      return path;
   }

   /**
    * The unchecked generic cast lets any Throwable, checked ones included, leave without a throws
    * clause. Declaring a RuntimeException return lets callers write throw sneakyThrow(t), so the
    * compiler treats that path as ending.
    */
   private static <V extends java.lang.Throwable> RuntimeException sneakyThrow(final java.lang.Throwable t) throws V
   {
      throw (V)t;
   }
}
