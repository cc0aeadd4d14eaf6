/*
 * A block with an integer AGE from 0 to 6, stored unchanged as its metadata, that needs a
 * solid-material block below and is removed by onEntityCollide when that support is gone.
 * Activating or harvesting it, when Flags.isRemote() and the player's canUse(false) are both true,
 * adds a harvest stat and food, then raises AGE by one or, from age 6, clears the block. AGE also
 * shapes the block: each step moves the minimum X in by 2/16 and lowers the light value by 2. The
 * static initializer builds AGE from a DES-decrypted name passed through the local modified-UTF-8
 * decoder.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock2 extends Block {

   /**
    * Per-class seed from KeyDeriver; the static initializer XORs it with constants to get the DES
    * key for the AGE name.
    */
   private static final long SEED = KeyDeriver.combine(0xe5961e101aa8fbeaL ^ 0x23c7a431b9d1f0e3L, 0x6abbf71a8636e36dL ^ 0x1ddc246b83b455c1L, MethodHandles.lookup().lookupClass()).findNext(0xbd53d1f8bd1690eeL ^ 0xbd53f6dd17211d1bL);
   /**
    * Every `if (assertionsDisabled) throw null;` check throws a NullPointerException when this
    * public flag is true; it defaults to false, so those checks normally fall through.
    */
   public static boolean assertionsDisabled;
   /**
    * Assigned once in the static initializer, which runs before any instance exists, so the
    * constructor can use it for the default age 0.
    */
   public static final IntegerProperty AGE;


   protected CropBlock2() {
      super(BlockState2.STATE_26);
      this.setDefaultState(this.blockState.getDefaultState().withValue(AGE, Integer.valueOf(0)));
      this.setTickRandomly(true);
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[]{AGE});
   }

   @Override
   public boolean canPlace(World world, Vector32 pos) {
      long key = SEED ^ 0xc1cd4a85c88a1977L ^ 0xc1cd278915c530bcL;
      // Placement needs the base rule and support below; onEntityCollide repeats the support check
      // and removes the block once support is lost.
      if (super.canPlace(world, pos)) {
         boolean supported = this.isSupported(world, pos);
         if (assertionsDisabled) {
            throw null;
         }
         return supported;
      }
      return false;
   }

   @Override
   public void onEntityCollide(World world, Vector32 pos, BindingState state, Block neighbourBlock) {
      long key = SEED ^ 0x80372a16688fe8c9L ^ 0x80370026e0133689L;
      if (this.isSupported(world, pos)) {
         return;
      }
      // The block is cleared without calling dropBlockAsItem.
      world.setBlockToAir(pos);
      if (assertionsDisabled) {
         throw null;
      }
   }

   private boolean isSupported(World worldIn, Vector32 pos) {
      // Only whether the material one block down is solid counts.
      return worldIn.getBlockState(pos.down()).getType().getMaterial().isSolid();
   }

   @Override
   public boolean isReplaceable() {
      return false;
   }

   @Override
   public RenderType getRenderType() {
      return RenderType.CROP;
   }

   @Override
   public boolean isOpaque() {
      return true;
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      // Round-trips with getMetaFromState for ages 0 to 6.
      return this.getDefaultState().withValue(AGE, Integer.valueOf(meta));
   }

   @Override
   public int getMetaFromState(BindingState state) {
      int age = ((Integer) state.getValue(AGE)).intValue();
      return age;
   }

   @Override
   public void resetBounds() {
      float inset = 0.0625F;
      this.setBlockBounds(inset, 0.0F, inset, 1.0F - inset, 0.5F, 1.0F - inset);
   }

   @Override
   public void setRenderBounds(BlockAccess worldIn, Vector32 pos) {
      int age = ((Integer) worldIn.getBlockState(pos).getValue(AGE)).intValue();
      float inset = 0.0625F;
      // Age 0 gives minX 1/16, age 3 gives 7/16 and age 6 gives 13/16, while maxX stays 15/16 and
      // height 0.5.
      float minX = (age * 2 + 1) / 16.0F;
      this.setBlockBounds(minX, 0.0F, inset, 1.0F - inset, 0.5F, 1.0F - inset);
   }

   @Override
   public int getLightValue(World world, Vector32 pos) {
      int age = ((Integer) world.getBlockState(pos).getValue(AGE)).intValue();
      // Age 0 gives 14, age 6 gives 2.
      return (7 - age) * 2;
   }

   @Override
   public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 playerIn, Direction2 side, float hitX, float hitY, float hitZ) {
      // Reports the activation as handled even when dropAndReplant returns early.
      this.dropAndReplant(world, pos, state, playerIn);
      return true;
   }

   @Override
   public void onBlockHarvested(World worldIn, Vector32 pos, Player2 player) {
      this.dropAndReplant(worldIn, pos, worldIn.getBlockState(pos), player);
   }

   @Override
   public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
      // Separate from getDropItem, which returns Items.SEEDS.
      return null;
   }

   private void dropAndReplant(World worldIn, Vector32 pos, BindingState state, Player2 player) {
      long key = SEED ^ 0x406149227031ad56L ^ 0x406179a60514e35aL;
      // Both values are read before either is tested, so canUse(false) runs even when the remote
      // check ends the method.
      boolean remote = Flags.isRemote();
      boolean canUse = player.canUse(false);
      if (!remote) {
         return;
      }
      if (!canUse) {
         return;
      }
      if (assertionsDisabled) {
         throw null;
      }
      player.addStat(Action3.HARVEST);
      player.getFoodStats().addStats(2, 0.1F);
      int age = ((Integer) state.getValue(AGE)).intValue();
      if (assertionsDisabled) {
         throw null;
      }

      // Ages 0 to 5 step up by one, written with flag 3; at age 6 the block is cleared instead, so
      // harvesting at age 5 gives age 6 and the next harvest removes it.
      if (age < 6) {
         if (assertionsDisabled) {
            throw null;
         }
         worldIn.setBlockState(pos, state.withValue(AGE, Integer.valueOf(age + 1)), 3);
         return;
      }

      worldIn.setBlockToAir(pos);
      if (assertionsDisabled) {
         throw null;
      }
   }

   @Override
   public int getTickRate(Random random) {
      return 0;
   }

   @Override
   public ItemStack getDropItem(World world, Vector32 pos) {
      return Items.SEEDS;
   }

   @Override
   public BoundingBox3 getBoundingBox(World world, Vector32 pos, BindingState state) {
      float inset = 0.0625F;
      // Same width formula as setRenderBounds, shifted to the world coordinates of pos.
      float minX = (1 + ((Integer) state.getValue(AGE)).intValue() * 2) / 16.0F;
      return new BoundingBox3(pos.getX() + minX, pos.getY(), pos.getZ() + inset, pos.getX() + 1 - inset, pos.getY() + 0.5F, pos.getZ() + 1 - inset);
   }

   @Override
   public BoundingBox3 getCollisionBox(World world, Vector32 pos) {
      // Reads the current state at pos, so the collision box follows AGE.
      return this.getBoundingBox(world, pos, world.getBlockState(pos));
   }

   @Override
   public boolean isSolidRender() {
      return false;
   }

   /**
    * Casting to the generic T lets a checked exception escape the static initializer unwrapped;
    * the return type only lets callers write `throw rethrow(...)`.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      try {
         // The property name is DES-decrypted with a key derived from SEED.
         long key = SEED ^ 0x65af11e406a406eaL ^ 0x65af770739dc6f83L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Bytes are taken most significant first: shifting left by i*8 and then right by 56
         // isolates byte i.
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
         // The decrypted bytes are decoded and interned before becoming the AGE name.
         String name = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         if (assertionsDisabled) {
            throw null;
         }
         AGE = IntegerProperty.create(name, 0, 6);
      } catch (Throwable thrown) {
         // Any failure here stops the class from initialising.
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes into a string.
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      int length;
      // Each byte sequence yields at most one char, so the input length is enough room.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         // Bytes below 0xC0 become a char directly, including stray continuation bytes 0x80 to
         // 0xBF.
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

      // Only the first count chars hold decoded text.
      return new String(chars, 0, count);
   }
}
