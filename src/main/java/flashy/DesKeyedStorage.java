/*
 * WorkspaceStore whose only non-trivial result is a tag string built once in the static
 * initializer. A 64-bit value derived through CachedNode is split into an eight-byte DES key. That
 * key, used in CBC mode with a zero IV, decrypts a byte constant, and the resulting bytes are
 * turned into characters and interned. Every other method either does nothing or returns null. Any
 * failure during this setup is rethrown unchecked, so the class fails to initialize.
 */
package flashy;

import java.io.File;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesKeyedStorage implements WorkspaceStore {

   private static final String keyTag;
   private static final long secretSeed = CachedNode.combine(0x3fd657168995134cL ^ 0x9200e3a71bd5487aL,
      0x4240d793988c86f3L ^ 0xb617113803dd934fL, MethodHandles.lookup().lookupClass())
      .findNext(0xc91c3ad9d87d90f2L ^ 0xc91c0e606da7619cL);


   // decodes a one- to three-byte-per-character encoding
   private static String packBytesToString(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 0; index < length; index++) {
         int value = 255 & bytes[index];
         // Bytes below 192 map straight to one char. Leads from 192 to 223 start a two-byte form:
         // 5 bits from the lead and 6 from the next byte. For example, 0xC3 then 0xA9 gives (3 <<
         // 6) | 41 = 233.
         if(value < 192) {
            chars[count++] = (char)value;
         } else if(value < 224) {
            char high = (char)((char)(value & 31) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if(index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }
      }

      // count can be below length because each multi-byte form yields a single char.
      return new String(chars, 0, count);
   }

   @Override
   public String getTag() {
      return keyTag;
   }

   @Override
   public File getBaseDir() {
      return null;
   }

   @Override
   public void sync() throws FlashException {}

   @Override
   public void reset() {}

   @Override
   public File getFileFor(String name) {
      return null;
   }

   @Override
   public void setState(CacheEntry entry, CompoundTag tag) {}

   @Override
   public CacheEntry getRoot() {
      return null;
   }

   @Override
   public ResourceAccessor getResources() {
      return null;
   }

   @Override
   public ChunkStorage getChild(DimensionProvider provider) {
      return null;
   }

   @Override
   public void putEntry(CacheEntry entry) {}

   /**
    * The unchecked cast to T lets the throwable be rethrown as is, neither wrapped nor declared;
    * the return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         // The DES key is the derived seed XORed with a further constant.
         long key = secretSeed ^ (0x3307b100b5b7f071L ^ 0x330789cbe1b0eb1aL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         // key bytes are taken big-endian from the derived key
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int index = 1; index < 8; index++) {
            // Shifting left by index*8 and then right by 56 isolates one byte; index 1 yields bits
            // 55 to 48.
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
         }

         // DES uses only the first eight key bytes and treats the low bit of each as parity.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
            new IvParameterSpec(new byte[8]));
         // intern returns the JVM's canonical instance for this string content.
         keyTag = packBytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }
}
