/*
 * Defines a block whose state holds one CardTitles value in the TYPE property and maps that value
 * to and from its integer id for metadata, variants and item stacks. The static initializer builds
 * TYPE once, naming it by DES-decrypting a byte string with a key taken from seed and decoding the
 * output with packChars. Any failure there is rethrown unchecked through sneakyThrow. The
 * constructor sets TYPE to CardTitles.DEFAULT, so getMetadata and getVariant give DEFAULT's id
 * until a state from getStateFor replaces it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemType extends Block {
   /**
    * Derived from this class's own lookup through CachedNode; every key below is seed XORed with a
    * constant.
    */
   private static final long seed = CachedNode.combine(0xdd0b9becf5cf86daL ^ 0x6bf98b1ad4a65778L, 0x526a3a0bee3d4651L ^ 0xdad7bc4b24ba71c4L, MethodHandles.lookup().lookupClass()).findNext(0xfc7e05115f125b4aL ^ 0xfc7ed6cb5d394cfaL);
   public static final EnumLookup TYPE;
   public static boolean assertionsDisabled;

   @Override
   public BlockType getPlacement(BindingState state) {
      return BlockType.KIND_3;
   }

   public ItemType() {
      super(BlockState2.STATE_19);
      // TYPE is assigned in the static initializer, which runs before any constructor, so it is
      // already set here.
      this.setDefaultState(this.blockState.getDefaultState().withValue(TYPE, CardTitles.DEFAULT));
      this.setKind(Kind.ALPHA);
   }

   @Override
   protected BlockStateContainer createStateDefinition() {
      return new BlockStateContainer(this, new Property2[]{TYPE});
   }

   @Override
   public int getMetadata(BindingState state) {
      return ((CardTitles)state.getValue(TYPE)).getId();
   }

   @Override
   public void addSubItems(ItemStack item, Kind tab, List list) {
      long key = seed ^ (0xc7ab2533f4a3ad09L ^ 0xc7ab4a6396babf48L);
      boolean clientSide = Flags.isClientSide();
      CardTitles[] values = CardTitles.values();
      int index = 0;
      boolean checkBounds = !clientSide;

      // The first pass skips the bound check on the client side, and later passes always check it.
      // For a non-empty values() this adds one stack per CardTitles value, in values() order, each
      // with count 1 and the value's id as damage.
      while (!checkBounds || index < values.length) {
         CardTitles title = values[index];
         list.add(new ItemStack2(item, 1, title.getId()));
         ++index;
         checkBounds = true;
      }
   }

   @Override
   public BindingState getStateFor(int id) {
      // Reverses getMetadata: passing getMetadata(s) back gives the default state with the same
      // title, as long as fromId maps each id back to its value.
      return this.getDefaultState().withValue(TYPE, CardTitles.fromId(id));
   }

   @Override
   public int getVariant(BindingState state) {
      return ((CardTitles)state.getValue(TYPE)).getId();
   }

   static {
      try {
         long key = seed ^ (0xb47ec47ab0ed4deL ^ 0xb47a9f20d2c3b46L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken big-endian: byte 0 is bits 63 to 56, and byte i is (key << 8i) >>>
         // 56, the i-th byte from the top.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            if (assertionsDisabled) {
               throw null;
            }
         }

         // DES in CBC mode with PKCS5 padding and an 8-byte IV; a wrong key or bad padding makes
         // doFinal throw, and the catch turns that into a class-loading failure.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }

         // ISO-8859-1 maps each char to exactly one byte, and intern makes the name share the
         // canonical String instance.
         String name = packChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }

         TYPE = EnumLookup.ofAll(name, CardTitles.class);
      } catch (Throwable t) {
         // A static initializer cannot throw checked exceptions, so sneakyThrow passes them
         // through unwrapped; the JVM then reports any non-Error as an
         // ExceptionInInitializerError.
         throw sneakyThrow(t);
      }
   }

   // decodes modified UTF-8 bytes into a string
   private static String packChars(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      // Each char uses at least one byte, so length chars always suffice, and count marks how many
      // are filled.
      char[] chars = new char[length];
      int i = 0;

      while (i < length) {
         int value;
         // Bytes below 0xC0 are copied as one char, including 0x80 to 0xBF, which are not treated
         // as continuation bytes here.
         if ((value = 255 & bytes[i]) < 192) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: 5 bits from the lead byte and 6 from the next. For example, 0xC3 0xA9
            // gives (3 << 6) | 0x29 = 233.
            char c = (char)((char)(value & 31) << 6);
            ++i;
            c = (char)(c | (char)(bytes[i] & 63));
            chars[count++] = c;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (i < length - 2) {
            char c = (char)((char)(value & 15) << 12);
            ++i;
            c = (char)(c | (char)(bytes[i] & 63) << 6);
            ++i;
            c = (char)(c | (char)(bytes[i] & 63));
            chars[count++] = c;
         }

         ++i;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * The cast to T is erased, so the original throwable is thrown as it is; the RuntimeException
    * return type only lets callers write throw sneakyThrow(t).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
