/*
 * Defines a block whose state pairs a WoodType property (typeKey) with a VARIANT_KEY property, and
 * converts between those states, item damage values and a 4-bit integer. The static initializer
 * builds typeKey from a decrypted property name and a VariantFilter that decides which WoodType
 * values the property admits. getFlags packs the variant index into bits 0–1 and the key into bits
 * 2–3, and createContext reverses that packing. getFlags and computeNext translate enum constants
 * through the lazily built tables from getOrdinalsB and getOrdinalsA. Several methods call
 * Flags.readFlag() and take a different branch when it returns true.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockProcessor extends VariantBlock {
   private static int[] ordinalsOfA;
   /**
    * Computed once at class initialization from CachedNode.combine bound to this class; methods
    * XOR it with a per-site constant into a local k.
    */
   private static final long key = CachedNode.combine(0xd8ebdeb259e4d697L ^ 0xeba366e57ddbbb20L, 0xc1c37e276dd7a914L ^ 0x24e4ac9986e14ae5L, MethodHandles.lookup().lookupClass()).findNext(0xaa9949902b83ff23L ^ 0xaa99ad6de2493632L);
   private static int[] ordinalsOfB;
   public static boolean assertionsDisabled;
   /**
    * Assigned only in the static block; if that block throws, class initialization fails and this
    * class cannot be used.
    */
   public static final EnumLookup typeKey;

   static {
      try {
         // The property name is decrypted with a DES key derived from the class key.
         long k = key ^ (0x222cc19e2814f63aL ^ 0x222c97667e3a9140L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (k >>> 56);
         for (int i = 1; i < 8; i++) {
            // Takes byte i of k counting from the most significant end: shifting left by 8*i and
            // then unsigned right by 56 keeps one byte, so k = 0x0102030405060708 yields key bytes
            // 01 through 08.
            keyBytes[i] = (byte) (k << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }
         // ISO-8859-1 maps each char of the literal to one byte; the decrypted bytes are rebuilt
         // into chars by decodeString and interned.
         String name = decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }
         if (assertionsDisabled) {
            throw null;
         }
         // The filter limits which WoodType constants typeKey accepts as values.
         typeKey = EnumLookup.ofFiltered(name, WoodType.class, new VariantFilter());
      } catch (Throwable t) {
         // rethrow lets checked exceptions from the cipher APIs escape the initializer without
         // being wrapped.
         throw rethrow(t);
      }
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[]{typeKey, VARIANT_KEY});
   }

   public BlockProcessor() {
      // KEY_B maps to switch index 2, which adds no bits in getFlags, so the default state packs
      // to VARIANT_A's index alone.
      this.setDefaultState(blockState.getDefaultState().withValue(typeKey, WoodType.VARIANT_A).withValue(VARIANT_KEY, VariantKey.KEY_B));
   }

   @Override
   public int getFlags(BindingState state) {
      long k = key ^ (0x375fc6de540b15c5L ^ 0x375fe45ab9eb57dcL);
      int flags = 0;
      // Without the flag, VariantFilter only admits indexes below 4, so the variant fits in bits
      // 0–1.
      flags |= ((WoodType)state.getValue(typeKey)).getIndex();
      // Index 1 (KEY_A) adds 4, 3 (KEY_C) adds 8, 4 (KEY_D) adds 12, and 2 (KEY_B) or an unmapped
      // 0 adds nothing; e.g. variant index 2 with KEY_C packs to 2 | 8 = 10.
      switch(getOrdinalsB()[((VariantKey)state.getValue(VARIANT_KEY)).ordinal()]) {
      case 1:
         flags |= 4;
         if (assertionsDisabled) {
            throw null;
         }
         break;
      case 3:
         flags |= 8;
         if (assertionsDisabled) {
            throw null;
         }
         break;
      case 2:
      default:
         break;
      case 4:
         flags |= 12;
      }

      return flags;
   }

   @Override
   public int getMode(BindingState state) {
      return ((WoodType)state.getValue(typeKey)).getIndex();
   }

   @Override
   public void addCreativeItems(ItemStack item, Kind kind, List list) {
      list.add(new ItemStack2(item, 1, WoodType.VARIANT_A.getIndex()));
      list.add(new ItemStack2(item, 1, WoodType.VARIANT_B.getIndex()));
      list.add(new ItemStack2(item, 1, WoodType.VARIANT_C.getIndex()));
      list.add(new ItemStack2(item, 1, WoodType.VARIANT_D.getIndex()));
   }

   @Override
   protected ItemStack2 createUpdate(BindingState state) {
      return new ItemStack2(ItemStack.fromBlock(this), 1, ((WoodType)state.getValue(typeKey)).getIndex());
   }

   @Override
   public BindingState createContext(int value) {
      long k = key ^ (0xa0e62ef0c04427c7L ^ 0xa0e61c2cdf7c1028L);
      boolean flag = Flags.readFlag();
      // Bits 0–1 select the variant, e.g. value 10 gives 10 & 3 = 2.
      BindingState state = this.getDefaultState().withValue(typeKey, WoodType.fromIndex((value & 3) % 4));
      if (flag) {
         // With the flag set every remaining key is applied in turn and the last one stays.
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_A);
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_C);
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_D);
         return state;
      }
      // Bits 2–3 mirror getFlags: 0 gives KEY_B, 4 KEY_A, 8 KEY_C and 12 KEY_D, so value 10 (10 &
      // 12 = 8) returns KEY_C with variant index 2 and round-trips.
      switch(value & 12) {
      case 0:
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_B);
         break;
      case 4:
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_A);
         break;
      case 8:
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_C);
         break;
      default:
         state = state.withValue(VARIANT_KEY, VariantKey.KEY_D);
      }

      return state;
   }

   @Override
   public BlockType computeNext(BindingState state) {
      long k = key ^ (0xe4d5f47bbc184d4cL ^ 0xe4d5c97c894f5222L);
      boolean flag = Flags.readFlag();
      WoodType variant = (WoodType)state.getValue(typeKey);
      // KEY_A, KEY_B, KEY_C and KEY_D map to 1, 2, 3 and 4 here.
      int index = getOrdinalsB()[((VariantKey)state.getValue(VARIANT_KEY)).ordinal()];
      if (!flag) {
         // Without the flag, KEY_B returns the variant's own block type; any other key is replaced
         // by the variant's index from getOrdinalsA (VARIANT_A 1 through VARIANT_F 6).
         if (index == 2) {
            return variant.toBlockType();
         }
         index = getOrdinalsA()[variant.ordinal()];
         if (assertionsDisabled) {
            throw null;
         }
      }
      // Index 2 gives VARIANT_F's type, 3 gives KIND_15 and anything else VARIANT_B's; e.g.
      // without the flag, KEY_A with VARIANT_C maps to 3 and returns KIND_15, while with the flag
      // KEY_C itself gives 3.
      switch(index) {
      case 2:
         return WoodType.VARIANT_F.toBlockType();
      case 3:
         return BlockType.KIND_15;
      case 4:
      default:
         return WoodType.VARIANT_B.toBlockType();
      }
   }

   // Lazily builds the table that maps each VariantKey to its switch index.
   static int[] getOrdinalsB() {
      // Slots start at 0; if a constant is absent from VariantKey at run time, NoSuchFieldError is
      // caught and its slot stays 0, which the switches treat as the default case.
      long k = key ^ (0xe778428ef8e76c76L ^ 0xe7785fd3f0da95edL);
      int[] cached = ordinalsOfB;
      if (cached != null) {
         return cached;
      } else {
         int[] ordinals = new int[VariantKey.values().length];

         try {
            ordinals[VariantKey.KEY_D.ordinal()] = 4;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[VariantKey.KEY_A.ordinal()] = 1;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[VariantKey.KEY_B.ordinal()] = 2;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[VariantKey.KEY_C.ordinal()] = 3;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         // The table is fully filled before it is published to the cache field.
         ordinalsOfB = ordinals;
         return ordinals;
      }
   }

   // Lazily builds the table that maps each variant to its switch index.
   static int[] getOrdinalsA() {
      long k = key ^ (0x14fa9a296ee95946L ^ 0x14fab0831b04e322L);
      int[] cached = ordinalsOfA;
      if (cached != null) {
         return cached;
      } else {
         // Sized by the run-time constant count, so VARIANT_A to VARIANT_F each get a slot if
         // present and unmapped constants read 0.
         int[] ordinals = new int[WoodType.values().length];

         try {
            ordinals[WoodType.VARIANT_E.ordinal()] = 5;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[WoodType.VARIANT_C.ordinal()] = 3;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[WoodType.VARIANT_F.ordinal()] = 6;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[WoodType.VARIANT_D.ordinal()] = 4;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[WoodType.VARIANT_A.ordinal()] = 1;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         try {
            ordinals[WoodType.VARIANT_B.ordinal()] = 2;
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
            ;
         }

         ordinalsOfA = ordinals;
         return ordinals;
      }
   }

   // Decodes a UTF-8 style byte sequence into a string.
   private static String decodeString(byte[] bytes) {
      // Each output char consumes at least one byte, so a char array of the byte length always has
      // room and count marks how much is used.
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int pos = 0;
      while (pos < length) {
         int value;
         // Bytes below 192, including 128–191, are copied as single chars.
         if ((value = 255 & bytes[pos]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // A lead byte from 192 to 223 supplies 5 bits and the next byte 6; bytes C3 A9 give (3
            // << 6) | 0x29 = 0xE9.
            char high = (char) ((char) (value & 31) << 6);
            pos++;
            char combined = (char) (high | (char) (bytes[pos] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (pos < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            pos++;
            char middle = (char) (high | (char) (bytes[pos] & 63) << 6);
            pos++;
            char combined = (char) (middle | (char) (bytes[pos] & 63));
            chars[count++] = combined;
         }
         pos++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   /**
    * The unchecked cast to T is erased, so the original throwable is thrown unchanged; the
    * RuntimeException return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Predicate passed to EnumLookup.ofFiltered when typeKey is built.
    */
   static class VariantFilter implements Predicate {
      private static boolean assertionsOff;
      private static final long key = CachedNode.combine(0x10482f5d2d9cff3eL ^ 0x3f138e506286b969L, 0x86326ff0bd2bbb21L ^ 0x6e08dedb635337f8L, MethodHandles.lookup().lookupClass()).findNext(0x5a92ea8e8b331e7bL ^ 0x5a926497ab191484L);

      @Override
      public boolean apply(Object o) {
         // Any object that is not a WoodType causes a ClassCastException.
         return accepts((WoodType) o);
      }

      // Accepts the variants whose index is below 4.
      public boolean accepts(WoodType variant) {
         long k = key ^ (0xef7151f00119698fL ^ 0xef71730f564e9bd8L);
         boolean flag = Flags.readFlag();
         int index = variant.getIndex();
         // With the flag set only odd indexes pass, such as 1, 3 or 5, and the bound of 4 is not
         // checked.
         if (flag) {
            return (index & 1) != 0;
         }
         if (index >= 4) {
            return false;
         }
         if (assertionsOff) {
            throw null;
         }
         return true;
      }
   }
}
