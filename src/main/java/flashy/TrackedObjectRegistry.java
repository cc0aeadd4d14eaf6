/*
 * Overrides a block's light opacity and remembers the value the block had before its first
 * override, so release can put it back. Blocks are keyed by identity in an IdentityHashMap, and
 * the recorded value stays in the map after release. Writes go straight to setLightOpacity until
 * that call raises IllegalAccessError. After that they go through HookRegistry with a reflective
 * handler whose method name the static initializer decrypts. Any throwable inside track is
 * rethrown unchanged without being declared.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TrackedObjectRegistry {
   private static ReflectiveMethod handler;
   private static boolean enabled;
   /**
    * Derived once at class load from this class and fixed constants; the static initializer turns
    * it into the DES key.
    */
   private static final long keySeed = KeyDerivation.forClass(0xaf6cbb458546978bL ^ 0x7d580a2bfa6ab9d4L,
         0xe6ab08ff3afd34dfL ^ 0x67815911f843ae5dL, MethodHandles.lookup().lookupClass())
         .derive(0xa51c490975db022eL ^ 0xa51cd48bc02163a4L);
   private static LazyClassRef blockType;
   private static Map targetType2;

   public static void track(Block block, int streamId) {
      try {
         boolean inverted = JvmOptimizer.isInverted();
         // Only the first track of a block records its opacity, so release goes back to the value
         // from before the first override, not an earlier override.
         boolean setDirectly = targetType2.containsKey(block);
         if (!inverted) {
            if (!setDirectly) {
               targetType2.put(block, block.getLightOpacity());
            }

            setDirectly = enabled;
         }

         if (setDirectly) {
            try {
               block.setLightOpacity(streamId);
               return;
            } catch (IllegalAccessError error) {
               // direct access was refused; use the reflective handler from now on
               enabled = false;
               if (inverted) {
                  return;
               }

               // With no reflective method resolved there is no fallback, so the original error is
               // rethrown.
               if (!handler.isAvailable()) {
                  throw error;
               }
            }
         }

         // Reached when direct writes are disabled or were just refused; the value is passed as a
         // one-element argument array.
         HookRegistry.invoke(block, handler, new Object[]{streamId});
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Blocks never tracked are left alone. For a tracked block, track writes back the recorded
    * value, and because the entry already exists, nothing new is recorded.
    */
   public static void release(Block block) {
      boolean inverted = JvmOptimizer.isInverted();
      int origin = targetType2.containsKey(block) ? 1 : 0;
      if (!inverted) {
         if (origin == 0) {
            return;
         }

         origin = (Integer) targetType2.get(block);
      }

      track(block, origin);
   }

   /**
    * Lead bytes below 0xC0 map straight to one char, 0xC0 to 0xDF start a two-byte form, and
    * higher leads start a three-byte form. For the bytes C3 A9 the result is (0x03 << 6) | 0x29 =
    * 0xE9. A three-byte lead with fewer than two bytes after it is dropped.
    */
   private static String decodeModifiedUtf8(byte[] bytes) {
      int length = bytes.length;
      char[] chars = new char[length];
      int count = 0;

      for (int i = 0; i < length; i++) {
         int b = 0xFF & bytes[i];
         if (b < 0xC0) {
            chars[count++] = (char) b;
         } else if (b < 0xE0) {
            char high = (char) ((char) (b & 0x1F) << 6);
            i++;
            chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
         } else if (i < length - 2) {
            char high = (char) ((char) (b & 0x0F) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
            i++;
            chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
         }
      }

      // Multi-byte forms give one char each, so count can be below length and only the filled part
      // is used.
      return new String(chars, 0, count);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         long cipherKey = keySeed ^ (0xcdc18a3d28f30e18L ^ 0xcdc19748947d7f5eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key is split big-endian, with byte i holding bits 63-8i down to 56-8i, so
         // 0x0102030405060708 gives bytes 01 through 08.
         keyBytes[0] = (byte) (cipherKey >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The decrypted bytes are decoded and interned to give the name of the Block method that
         // the reflective handler calls.
         String targetName = decodeModifiedUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         blockType = new LazyClassRef(Block.class);
         handler = new ReflectiveMethod(blockType, targetName);
         enabled = true;
         targetType2 = new IdentityHashMap<>();
      } catch (Exception ex) {
         // Any failure here stops the class from loading, so neither track nor release can run.
         throw new ExceptionInInitializerError(ex);
      }
   }
}
