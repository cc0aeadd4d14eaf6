/*
 * Receives the results of a batch profile lookup. Each profile found is added both to the server's
 * profile cache and to a list the caller supplies, and each failure is logged as a warning made of
 * a prefix plus the player's name. UuidLookup.nameToUuid creates one with an empty list, passes it
 * to lookupProfiles, and then reads the first collected profile. The warning prefix is built once
 * in the static initializer by decrypting a constant with DES/CBC under a key derived from the key
 * field, so the class cannot load if that step throws.
 */
package flashy;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.ProfileLookupCallback;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class CollectingLookupCallback implements ProfileLookupCallback {
   private final Game server;
   /**
    * Raw list owned by the caller. Successful lookups are appended in the order the repository
    * reports them, and the caller reads them after the lookup call returns.
    */
   private final List profiles;
   private static final String warningPrefix;
   private static boolean assertionsOff;
   private static final long key = CachedNode.forClass(0xde518857f6703ac7L ^ 0xd0bfab0332adb13L, 0x6990a773de5bccf4L ^ 0x451ac684a7c65c28L, MethodHandles.lookup().lookupClass()).derive(0x61f769cbde1cca65L ^ 0x61f7c809b170c7eeL);

   public void onProfileLookupFailed(GameProfile profile, Exception exception) {
      long methodKey = key ^ (0xa36338b38f73ea9bL ^ 0xa36379a4d1b40885L);
      // The exception goes in as the logger's throwable argument, so its stack trace is logged
      // along with the name.
      UuidLookup.getLogger().warn(warningPrefix + profile.getName(), exception);
   }

   CollectingLookupCallback(Game server, List profiles) {
      this.server = server;
      this.profiles = profiles;
   }

   @Override
   public void onProfileLookupSucceeded(GameProfile profile) {
      // Caching the profile first lets a later nameToUuid call for the same name be answered from
      // the cache without another lookup.
      this.server.getProfileCache().add(profile);
      this.profiles.add(profile);
   }

   static {
      try {
         // The DES key for the warning prefix is derived from key.
         long cipherKey = key ^ (0xc476ecb6bb44999cL ^ 0xc476f2cf9bc88e2dL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Packs the 64-bit key big-endian into eight bytes. Byte 0 is the top 8 bits; for i = 3
         // the shift left by 24 and then right by 56 leaves bits 39..32.
         keyBytes[0] = (byte)((int)(cipherKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(cipherKey << 8 * i >>> 56));
            if(assertionsOff) {
               throw null;
            }
         }

         // CBC needs an IV. A fixed eight-byte IV is used, which matches the DES block size.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if(assertionsOff) {
            throw null;
         }

         String prefix = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(assertionsOff) {
            throw null;
         } else {
            warningPrefix = prefix;
         }
      } catch (Throwable e) {
         // Any failure leaves through rethrow unchanged. Because it escapes a static initializer,
         // a non-Error reaches callers wrapped in ExceptionInInitializerError.
         throw rethrow(e);
      }
   }

   // Decodes modified UTF-8 bytes.
   private static String bytesToString(byte[] bytes) {
      // A byte below 0xC0 maps straight to a char. A lead byte 0xC0–0xDF takes 5 bits plus 6 bits
      // from the next byte. Higher lead bytes take 4+6+6 bits from the next two bytes, but only
      // when two bytes remain; otherwise the lead byte produces nothing. Example: 0xC3 0xA9 gives
      // (3<<6)|0x29 = 0xE9.
      int length = 0;
      char[] chars = new char[bytes.length];

      for(int i = 0; i < bytes.length; ++i) {
         int value;
         if((value = 255 & bytes[i]) < 192) {
            chars[length++] = (char)value;
            if(assertionsOff) {
               throw null;
            }
         } else if(value < 224) {
            chars[length++] = (char)(((char)(value & 31) << 6) | (char)(bytes[++i] & 63));
            if(assertionsOff) {
               throw null;
            }
         } else if(i < bytes.length - 2) {
            chars[length++] = (char)(((char)(value & 15) << 12) | (char)(bytes[++i] & 63) << 6 | (char)(bytes[++i] & 63));
         }

         if(assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 0, length);
   }

   /**
    * The unchecked cast to the type parameter lets any Throwable, checked or not, be thrown as it
    * is. The RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
    * the branch end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
