/*
 * A thin floor block, 1/16 high, whose VARIANT holds ActivationCheck values stored as metadata
 * through getMeta and fromMeta. It must rest on a non-air block: canPlace checks this, and
 * onEntityCollide calls tryBreak, which off the client side drops the block as an item and clears
 * it once the block below is air. Off the client side, addSubItems lists a stack for each meta
 * from 0 to 15. The map colour comes from the variant, and pathing through the top face is always
 * allowed. The static initializer builds VARIANT from a DES-decrypted name.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FenceBlock extends Block {

   /**
    * Per-class seed; the static initializer XORs it to derive the DES key for the VARIANT name.
    */
   private static final long SEED = KeyDeriver.combine(0x11cdedb744f29c29L ^ 0x278411654e64d20dL, 0x412bd704c2ef340fL ^ 0xdbcb02d6c1dd1268L, MethodHandles.lookup().lookupClass()).findNext(0xfe140023381a5ebbL ^ 0xfe14e6f1f76902b6L);
   /**
    * When true, each `throw null` check raises a NullPointerException; by default it is false.
    */
   public static boolean assertionsDisabled;
   public static final EnumLookup VARIANT;


   protected FenceBlock() {
      super(BlockState2.STATE_24);
      // VARIANT must already exist here, which the static initializer ensures.
      this.setDefaultState(this.blockState.getDefaultState().withValue(VARIANT, ActivationCheck.DEFAULT));
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.0625F, 1.0F);
      this.setTickRandomly(true);
      this.setCreativeTab(Kind.BETA);
      this.setHeightBounds(0);
   }

   @Override
   public void addSubItems(ItemStack item, Kind tab, List list) {
      long key = SEED ^ 0x11af0c15b922a649L ^ 0x11af768d06a53946L;
      boolean clientSide = Flags.isClientSide();
      int meta = 0;
      // Alternates between checking the bound and adding one stack per meta value.
      boolean checking = !clientSide;

      while (true) {
         if (checking) {
            // Trace off the client side: 0 < 16 clears checking, meta 0 is added, meta becomes 1,
            // and so on; at meta 16 the bound fails and the method returns after 16 stacks.
            if (meta < 16) {
               checking = false;
               continue;
            }
            if (!clientSide) {
               return;
            }
         } else {
            list.add(new ItemStack2(item, 1, meta));
            if (assertionsDisabled) {
               throw null;
            }
         }
         meta++;
         checking = true;
      }
   }

   protected void setHeightBounds(int meta) {
      // Height is 1 * (1 + 0) / 16 = 0.0625 whatever meta is passed.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1 * (1 + 0) / 16.0F, 1.0F);
   }

   @Override
   public BlockType getMapColor(BindingState state) {
      return ((ActivationCheck) state.getValue(VARIANT)).getBlockColor();
   }

   @Override
   public void setRenderBounds(BlockAccess worldIn, Vector32 pos) {
      this.setHeightBounds(0);
   }

   @Override
   public void resetBounds() {
      this.setHeightBounds(0);
   }

   @Override
   public boolean canPathThrough(BlockAccess worldIn, Vector32 pos, Direction2 side) {
      long key = SEED ^ 0x6c27dc8b4211be1cL ^ 0x6c27c52c3303a1eaL;
      // The upward face always passes; other faces defer to the superclass.
      if (side == Direction2.UP) {
         if (assertionsDisabled) {
            throw null;
         }
         return true;
      }
      return super.canPathThrough(worldIn, pos, side);
   }

   @Override
   public boolean isSolidRender() {
      return false;
   }

   @Override
   public boolean isReplaceable() {
      return false;
   }

   @Override
   public void onEntityCollide(World world, Vector32 pos, BindingState state, Block neighbourBlock) {
      this.tryBreak(world, pos, state);
   }

   private boolean tryBreak(World worldIn, Vector32 pos, BindingState state) {
      long key = SEED ^ 0xfca623c2fe5a3dfdL ^ 0xfca67a955c589b1aL;
      boolean clientSide = Flags.isClientSide();
      boolean valid = this.hasValidGround(worldIn, pos);
      // On the client side it only reports the ground check and never removes anything.
      if (clientSide) {
         return valid;
      }
      if (valid) {
         return true;
      }
      if (assertionsDisabled) {
         throw null;
      }
      // Drops an item with fortune 0 from the given state, then sets air and returns false.
      this.dropBlockAsItem(worldIn, pos, state, 0);
      worldIn.setBlockToAir(pos);
      return false;
   }

   @Override
   public boolean canPlace(World world, Vector32 pos) {
      long key = SEED ^ 0x2273600b1cb69638L ^ 0x227309501155cb3bL;
      if (!super.canPlace(world, pos)) {
         return false;
      }
      if (!this.hasValidGround(world, pos)) {
         return false;
      }
      if (assertionsDisabled) {
         throw null;
      }
      return true;
   }

   private boolean hasValidGround(World worldIn, Vector32 pos) {
      long key = SEED ^ 0x1c1085c82af8a252L ^ 0x1c10d40577622583L;
      // Any non-air block below counts, which is looser than the solid-material rule in
      // CropBlock2.
      if (worldIn.isAirBlock(pos.down())) {
         if (assertionsDisabled) {
            throw null;
         }
         return false;
      }
      return true;
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      // fromMeta and getMeta convert between the variant and its metadata in both directions.
      return this.getDefaultState().withValue(VARIANT, ActivationCheck.fromMeta(meta));
   }

   @Override
   public int getMetaFromState(BindingState state) {
      return ((ActivationCheck) state.getValue(VARIANT)).getMeta();
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[]{VARIANT});
   }

   @Override
   public int getVariantMeta(BindingState state) {
      // Same value as getMetaFromState.
      return ((ActivationCheck) state.getValue(VARIANT)).getMeta();
   }

   /**
    * The unchecked cast to T rethrows checked exceptions from the static initializer without
    * wrapping them.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         // The property name is DES-decrypted with a key derived from SEED.
         long key = SEED ^ 0x96e522efa23fd6a8L ^ 0x96e5506ef1de4ba8L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Byte i of the key is (key << i*8) >>> 56, taken most significant first.
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
            if (assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         if (assertionsDisabled) {
            throw null;
         }
         // The decrypted bytes are decoded as modified UTF-8 and interned.
         String name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }
         // The resulting property is built over the ActivationCheck enum.
         VARIANT = EnumProperty.ofAll(name, ActivationCheck.class);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         // Single bytes below 0xC0 are copied as chars.
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // The string is cut to the count of decoded chars.
      return new String(chars, 0, count);
   }
}
