/*
 * Holds one item stack in a one-element array, and every method with a slot argument ignores it
 * and works on element 0. This matches the count of 1 from getSlotCount. takeItem and peekItem
 * both empty that element and return what it held, while getItem only reads it. The name returned
 * by getName and wrapped by createCursor is the signature field, which the static initializer
 * fills once by DES decryption with a key derived at class load. The viewing, property and dirty
 * callbacks do nothing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SingleSlotCache implements ItemSlots {
   public static boolean disableDebug = false;
   /**
    * Assigned once in the static initializer; if any step there throws, class initialization fails
    * and the class cannot be used.
    */
   private static final String signature;
   // computed by the runtime helper when the class is loaded
   private static final long KEY = KeyDerivation.of(0x5dfe268ab9df71ecL, 0x103144e16575468eL,
         MethodHandles.lookup().lookupClass()).deriveKey(0x5d1fe78f5714L);
   /**
    * Length 1 after construction, and only index 0 is ever read or written by the methods that
    * take a slot.
    */
   private ItemStack2[] slots;

   @Override
   public ItemStack2 takeItem(int slot, int amount) {
      boolean active = Flags.isActive();
      ItemStack2 stack;

      try {
         stack = this.slots[(int)1015157352L ^ (int)1015157352L];
         if (active) {
            if (stack == null) {
               return null;
            }

            if (disableDebug) {
               throw null;
            }

            stack = this.slots[(int)1434620602L ^ (int)1434620602L];
            if (disableDebug) {
               throw null;
            }
         }
      } catch (GameException e) {
         throw passThrough(e);
      }

      ItemStack2 taken = stack;
      this.slots[(int)1974028120L ^ (int)1974028120L] = null;
      return taken;
   }

   @Override
   public ItemStack2 getItem(int slot) {
      return this.slots[(int)2056979336L ^ (int)2056979336L];
   }

   @Override
   public int getVersion() {
      return (int)(206880715L ^ 206880715L);
   }

   @Override
   public String getName() {
      return signature;
   }

   @Override
   public void reset() {
      boolean active = Flags.isActive();
      int index = (int)458686065L ^ (int)458686065L;
      // with the flag cleared the array bound is not checked
      boolean checkBound = active;

      // With the flag set, the first pass clears element 0, then index 1 fails the length check
      // and the method returns.
      while(true) {
         if (checkBound) {
            if (index < this.slots.length) {
               checkBound = false;
               continue;
            }

            if (active) {
               return;
            }
         } else {
            this.slots[index] = null;
            if (disableDebug) {
               throw null;
            }
         }

         ++index;
         checkBound = true;
      }
   }

   @Override
   public void setItem(int slot, ItemStack2 stack) {
      this.slots[(int)955440079L ^ (int)955440079L] = stack;
   }

   @Override
   public boolean canPlace(int slot, ItemStack2 stack) {
      // Any stack is accepted for any slot.
      return (int)(781968826L ^ 781968827L) != 0;
   }

   @Override
   public int getSlotCount() {
      return (int)(1732425752L ^ 1732425753L);
   }

   @Override
   public Expression createCursor() {
      try {
         AbstractNode2 component;
         // isReadOnly here evaluates to false, so the ArrayCursor branch with an empty argument
         // array is the one taken.
         if (this.isReadOnly()) {
            component = new KeyCursor(this.getName());
            if (disableDebug) {
               throw null;
            }
         } else {
            component = new ArrayCursor(this.getName(), new Object[(int)851211715L ^ (int)851211715L]);
         }

         return component;
      } catch (GameException e) {
         throw passThrough(e);
      }
   }

   @Override
   public void markDirty() {
   }

   @Override
   public void stopViewing(Player2 player) {
   }

   @Override
   public int getSize() {
      // This is the per-slot limit reported to callers; setItem here stores stacks without
      // clamping to it.
      return 64;
   }

   @Override
   public boolean isReadOnly() {
      return (int)(535736224L ^ 535736224L) != 0;
   }

   @Override
   public boolean isViewing(Player2 player) {
      return (int)(1748305644L ^ 1748305645L) != 0;
   }

   @Override
   public void setProperty(int id, int value) {
   }

   @Override
   public int getStackLimit(int id) {
      return 0;
   }

   @Override
   public void startViewing(Player2 player) {
   }

   /**
    * Returns its argument so callers can write throw passThrough(e), keeping the original
    * exception object.
    */
   private static GameException passThrough(GameException e) {
      return e;
   }

   @Override
   public ItemStack2 peekItem(int slot) {
      boolean active = Flags.isActive();
      ItemStack2 stack;

      try {
         stack = this.slots[(int)1573933837L ^ (int)1573933837L];
         if (active) {
            if (stack == null) {
               return null;
            }

            if (disableDebug) {
               throw null;
            }

            stack = this.slots[(int)1442563834L ^ (int)1442563834L];
            if (disableDebug) {
               throw null;
            }
         }
      } catch (GameException e) {
         throw passThrough(e);
      }

      ItemStack2 removed = stack;
      this.slots[(int)636822131L ^ (int)636822131L] = null;
      return removed;
   }

   public SingleSlotCache() {
      this.slots = new ItemStack2[1];
   }

   static {
      try {
         // The derived key is XORed with a fixed mask, then split big-endian into the eight DES
         // key bytes. The top byte comes first; each later byte is shifted to the top and back
         // down 56 bits.
         long key = KEY ^ 0x75c4ea0b6440L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         int index = 1;

         while(index < 8) {
            keyBytes[index] = (byte)(key << index * 8 >>> 56);
            ++index;
            if (disableDebug) {
               throw null;
            }
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(mode, secretKey, iv);
         if (disableDebug) {
            throw null;
         }

         // ISO-8859-1 maps each char to a single byte for the cipher input, and the plaintext
         // bytes are read back with decodeUtf8 and interned.
         String decoded = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (disableDebug) {
            throw null;
         }

         signature = decoded;
         if (disableDebug) {
            throw null;
         }
      } catch (Throwable t) {
         // Any failure, checked or unchecked, leaves through rethrow without being wrapped.
         throw rethrow(t);
      }
   }

   /**
    * Decodes UTF-8 by hand. A byte below 0xC0 becomes one char as is, 0xC0 to 0xDF starts a
    * two-byte sequence, and a higher lead byte starts a three-byte sequence only when two more
    * bytes remain; otherwise that lead byte is skipped. For C3 A9, (0x03 << 6) | 0x29 gives 0xE9.
    * The output is never longer than the input, so chars is sized by the byte count and count
    * marks how much of it is used.
    */
   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int length = chars.length;
      int index = 0;

      while(index < length) {
         // The mask turns the signed byte into 0 to 255 so the range comparisons work.
         int value = bytes[index] & 0xFF;
         if (value < 0xC0) {
            chars[count++] = (char)value;
            if (disableDebug) {
               throw null;
            }
         } else if (value < 0xE0) {
            ++index;
            char decoded = (char)((char)(value & 0x1F) << 6 | (char)(bytes[index] & 0x3F));
            chars[count++] = decoded;
            if (disableDebug) {
               throw null;
            }
         } else if (index < length - 2) {
            ++index;
            char decoded = (char)((char)(value & 0x0F) << 12 | (char)(bytes[index] & 0x3F) << 6);
            ++index;
            decoded = (char)(decoded | (char)(bytes[index] & 0x3F));
            chars[count++] = decoded;
         }

         ++index;
         if (disableDebug) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast to the inferred T lets any Throwable, including checked ones, propagate
    * without a throws clause. The RuntimeException return type only lets callers write throw
    * rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
