/*
 * Matches a BindingState against one block and a set of per-property predicates. forOwner takes
 * the block's state container. addPredicate accepts only properties that container declares; any
 * other property raises an IllegalArgumentException whose text joins the container, errorPrefix
 * and the property. It returns this for chaining. matches first compares the state's type with the
 * container's block, then, when Flags.isInitialized() is true, requires every registered predicate
 * to accept the state's value. errorPrefix is decrypted once in the static initialiser, and a
 * failure there stops the class from loading.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PropertyMatcher implements Predicate {
   /**
    * Keyed by property, so a second predicate for the same property replaces the first.
    */
   private final Map predicates = Maps.newHashMap();
   private final BlockStateContainer owner;
   /**
    * Bound to this class object; the static block XORs it with a constant to form the DES key.
    */
   private static final long seedKey = KeyDeriver.combine(0x5bb10d3b4a241cf7L ^ 0x292cece10606ceb3L, 0xefc487a54149ddfcL ^ 0x7523b3fa82813e7cL, MethodHandles.lookup().lookupClass()).findNext(0xd2d66c29f5a51399L ^ 0xd2d6dd64320a4b2bL);
   private static boolean assertionsDisabled;
   private static final String errorPrefix;

   // Decrypts the error text with a DES key derived from the seed.
   static {
      try {
         long key = seedKey ^ (0x744b9fd19c5e41c1L ^ 0x744bdcb78465c9bcL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < 8; ++i) {
            // Byte i of the key is taken big-endian, byte 0 being the top 8 bits.
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         // The decrypted bytes are decoded one to three bytes per char, then interned.
         String src = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         errorPrefix = src;
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable error) {
         throw rethrow(error);
      }
   }

   public boolean matches(BindingState state) {
      long salt = seedKey ^ (0x2de3e4bd31ba7445L ^ 0x2de3f644905b8c68L);
      boolean alwaysRun = Flags.isInitialized();

      try {
         BindingState current = state;
         if (alwaysRun) {
            // The null check runs only with the flag set, where a null state gives false.
            if (current == null) {
               return false;
            }

            if (assertionsDisabled) {
               throw null;
            }

            current = state;
         }

         // Compared with equals against the block of the owner's container.
         boolean sameType = current.getType().equals(this.owner.getBlock());
         if (!alwaysRun) {
            // With the flag off only the type decides, and registered predicates are ignored.
            return sameType;
         }

         if (!sameType) {
            return false;
         }
      } catch (IllegalArgumentException error) {
         throw unwrapError(error);
      }

      if (assertionsDisabled) {
         throw null;
      }

      // Every registered property predicate has to accept the state's value.
      Iterator iterator = this.predicates.entrySet().iterator();
      // An empty map accepts any state of the right type; the first predicate that rejects ends
      // the loop with false.
      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // The value is looked up on state, the same object as current here.
         Comparable value = state.getValue((Property2)entry.getKey());
         if (!((Predicate)entry.getValue()).apply(value)) {
            return false;
         }
      }

      return true;
   }

   private PropertyMatcher(BlockStateContainer owner) {
      this.owner = owner;
   }

   private static IllegalArgumentException unwrapError(IllegalArgumentException error) {
      return error;
   }

   // Decodes the decrypted bytes (one, two or three bytes per char) into a string.
   private static String unpackChars(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] temp = new char[length];
      int index = 0;

      while(index < length) {
         int first = 255 & bytes[index];
         if (first < 192) {
            temp[count++] = (char)first;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (first < 224) {
            char topbits = (char)((char)(first & 31) << 6);
            ++index;
            char middlebits = (char)(topbits | (char)(bytes[index] & 63));
            temp[count++] = middlebits;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char topbits = (char)((char)(first & 15) << 12);
            ++index;
            char middlebits = (char)(topbits | (char)(bytes[index] & 63) << 6);
            ++index;
            char part3 = (char)(middlebits | (char)(bytes[index] & 63));
            temp[count++] = part3;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(temp, 0, count);
   }

   public static PropertyMatcher forOwner(Block owner) {
      // The matcher is bound to the block's state container, whose properties addPredicate later
      // checks.
      return new PropertyMatcher(owner.getStateContainer());
   }

   public PropertyMatcher addPredicate(Property2 property, Predicate predicate) {
      long salt = seedKey ^ (0xa12133ce4a29edafL ^ 0xa121470802689cf6L);

      try {
         // Rejects a property the owner's container does not list, before anything is stored.
         if (!this.owner.getProperties().contains(property)) {
            throw new IllegalArgumentException(this.owner + errorPrefix + property);
         }
      } catch (IllegalArgumentException error) {
         throw unwrapError(error);
      }

      this.predicates.put(property, predicate);
      return this;
   }

   @Override
   public boolean apply(Object x0) {
      return this.matches((BindingState)x0);
   }

   /**
    * The unchecked cast lets the initialiser rethrow any Throwable without declaring it.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }
}
