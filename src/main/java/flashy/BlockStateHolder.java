/*
 * Defines a block whose state holds one CapKind value and that gives back another block, the
 * parent passed to its constructor, as its drop and its picked item. Before any instance exists,
 * the static initializer builds stateProperty from a name it decrypts; decodeString and rethrow
 * serve only that initializer. Each instance starts in the OUTER state. indexOf and
 * getStateForIndex convert between a state and CapKind's integer index. Map colour depends on the
 * CapKind value, and experience is a small random amount.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockStateHolder
extends Block {

   /**
    * Computed once at class load from CachedNode.combine, with this class as an argument; the
    * static initializer takes the DES key bytes from it.
    */
   private static final long seed = CachedNode.combine(0x77dd31832d49a0e4L ^ 0x14c0aacf7c3ac50dL, 0x6eece5c55bf10565L ^ 0xea50d1877a17bcf7L, MethodHandles.lookup().lookupClass()).findNext(0x6bba58ab5a90c98fL ^ 0x6bbaa2c7067b4e40L);
   /**
    * The only property in this block's state definition, so every state differs only in its
    * CapKind value.
    */
   public static final EnumLookup stateProperty;
   /**
    * getLoot and getShape both return this block's item, so breaking or picking this block yields
    * the parent.
    */
   private final Block parent;

   public BlockStateHolder(BlockState2 properties, BlockType type, Block parent) {
      super(properties, type);
      // Each new instance starts in the OUTER state, and getDefaultState returns that same initial
      // state on placement.
      this.setInitialState(this.blockState.getDefaultState().withValue(stateProperty, CapKind.OUTER));
      this.parent = parent;
   }

   @Override
   public int indexOf(BindingState state) {
      // The index is CapKind's own getIndex, and getStateForIndex reverses it through fromIndex,
      // so the two mappings must stay consistent.
      return ((CapKind)state.getValue(stateProperty)).getIndex();
   }

   @Override
   public BindingState getStateForIndex(int n) {
      return this.getInitialState().withValue(stateProperty, CapKind.fromIndex(n));
   }

   @Override
   public ItemStack getLoot(BindingState state, Random random, int n) {
      return ItemStack.fromBlock(this.parent);
   }

   @Override
   protected BlockStateContainer createStateDefinition() {
      return new BlockStateContainer(this, new Property2[]{stateProperty});
   }

   @Override
   public BindingState getDefaultState(World world, Vector32 pos, Direction2 facing, float f, float f2, float f3, int n, Entity2 placer) {
      return this.getInitialState();
   }

   @Override
   public BlockType getMapColor(BindingState state) {
      long l = seed ^ (0x9620319c45f82e56L ^ 0x9620104d5eb3e91aL);
      BlockType type;
      // STEM and INSIDE share KIND_3, FULL_STEM gets KIND_4, and every other value falls back to
      // the superclass colour.
      switch ((CapKind)state.getValue(stateProperty)) {
         case STEM: 
         case INSIDE: {
            type = BlockType.KIND_3;
            break;
         }
         case FULL_STEM: {
            type = BlockType.KIND_4;
            break;
         }
         default: {
            type = super.getMapColor(state);
         }
      }
      return type;
   }

   @Override
   public ItemStack getShape(World world, Vector32 pos) {
      return ItemStack.fromBlock(this.parent);
   }

   @Override
   public int getExperience(Random random) {
      // nextInt(10) gives 0 to 9, so the difference runs from -7 to 2; after clamping, eight of
      // ten draws give 0, a draw of 8 gives 1 and a draw of 9 gives 2.
      return Math.max(0, random.nextInt(10) - 7);
   }

   /**
    * Decodes one to three bytes per char; for example C3 A9 gives (0x03 << 6) | 0x29 = 0xE9, while
    * a three-byte lead with fewer than two bytes after it is skipped on its own.
    */
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 0xFF & bytes[index]) < 0x80) {
            chars[count++] = (char) value;
         } else if (value < 0xE0) {
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 0x3F));
            chars[count++] = combined;
         }
         index++;
      }
      // Multi-byte sequences leave the tail of the array unfilled, so only the first count chars
      // are used.
      return new String(chars, 0, count);
   }

   static {
      try {
         // the property name is decrypted with a DES key taken from the seed
         long l = seed ^ (0xd072bed2a552734cL ^ 0xd072e1550d5a69d7L);
         byte[] keyBytes = new byte[8];
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // Key byte i is byte i of l counted from the most significant end; the loop shifts it to
         // the top, then down into the low eight bits.
         keyBytes[0] = (byte)(l >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(l << i * 8 >>> 56);
         }
         byte[] iv = new byte[8];
         cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(iv));
         // The property covers the CapKind constants and is named by the decrypted, decoded and
         // interned text.
         stateProperty = EnumLookup.ofAll(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), CapKind.class);
      }
      catch (Throwable throwable) {
         // A failure escapes the initializer, and because stateProperty is final with no fallback,
         // the class cannot be used afterwards.
         throw BlockStateHolder.rethrow(throwable);
      }
   }

   /**
    * Casts to the caller-chosen T so that any Throwable, checked ones included, is thrown
    * undeclared; it never returns, and its RuntimeException return type only lets callers write
    * throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }
}
