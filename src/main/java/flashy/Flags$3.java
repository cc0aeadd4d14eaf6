/*
 * Callable that reports the outer World's entries as their count, then a label, then the list's
 * own string form. For example, three entries give "3", the label, and entries.toString() joined
 * in that order. The label is built once in the static initializer: a DES key is derived from
 * seed, the cipher runs over a stored string, and unpackBytes turns the result into text. Any
 * failure there escapes class initialization unwrapped through rethrow, so the class cannot be
 * used.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Flags$3 implements Callable {
   final World outer;
   private static final String label;
   private static boolean assertionsOff;
   private static final long seed = CachedNode.combine(0x106bd8f033dbcfa7L ^ 0xc9f5f7e94899f93bL, 0xfc87797d601397d8L ^ 0xf452f9fb948623d2L, MethodHandles.lookup().lookupClass()).findNext(0x6b1a38e1a36f65fL ^ 0x6b18b8bb53333dbL);


   Flags$3(World outer) {
      this.outer = outer;
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String unpackBytes(byte[] bytes) {
      int count = 1648823417 ^ 1648823417;
      int length = bytes.length;
      char[] chars = new char[length];
      int position = -683001671 ^ -683001671;

      while(position < length) {
         int lead;
         if((lead = (-1036380983 ^ -1036381130) & bytes[position]) < (443913372 ^ 443913308)) {
            chars[count++] = (char)lead;
            if(assertionsOff) {
               throw null;
            }
         } else if(lead < (544964858 ^ 544964634)) {
            char decoded = (char)((char)(lead & (-402812163 ^ -402812190)) << (499286253 ^ 499286251));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (2095269299 ^ 2095269260)));
            chars[count++] = decoded;
            if(assertionsOff) {
               throw null;
            }
         } else if(position < length - (1998692868 ^ 1998692870)) {
            char decoded = (char)((char)(lead & (1768324505 ^ 1768324502)) << (-257719132 ^ -257719128));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (983298548 ^ 983298507)) << (1819782881 ^ 1819782887));
            ++position;
            decoded = (char)(decoded | (char)(bytes[position] & (985778318 ^ 985778353)));
            chars[count++] = decoded;
         }

         ++position;
         if(assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 1728876178 ^ 1728876178, count);
   }

   @Override
   public String call() {
      long key = seed ^ (0xf3b1a097f0559743L ^ 0xf3b1e5a12361a78cL);
      // size() is read separately from toString(), so a list changed between the two reads can
      // show a count that differs from the listed entries.
      return (new StringBuilder(String.valueOf(this.outer.entries.size()))).append(label).append(this.outer.entries.toString()).toString();
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         // The working key is seed folded with a class-specific constant. The key bytes below are
         // sliced from it, the first from its top bits and each later one shifted out one position
         // further.
         long key = seed ^ (0x7bb2547f0147f1ddL ^ 0x7bb20d79c08f23eeL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1956040809 ^ -1956040811;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[706639470 ^ 706639462];
         keyBytes[-1052095076 ^ -1052095076] = (byte)((int)(key >>> (-2093888313 ^ -2093888257)));

         for(int position = -1679845938 ^ -1679845937; position < (1562884311 ^ 1562884319); ++position) {
            keyBytes[position] = (byte)((int)(key << position * (1190732414 ^ 1190732406) >>> (803348312 ^ 803348320)));
            if(assertionsOff) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1942922561 ^ 1942922569]));
         if(assertionsOff) {
            throw null;
         } else {
            // Interning the decoded label lets equal strings share one instance.
            String decoded = unpackBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if(assertionsOff) {
               throw null;
            }
            label = decoded;
            if(assertionsOff) {
               throw null;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }
}
