/*
 * Models a block made of stacked layers whose LAYERS property, from 1 to 8, sets its shape, drops
 * and support rules. The layer count drives the selection bounds (layers/8 of a block), the
 * collision box (one layer lower), metadata (layers minus 1) and the harvest stack size. A random
 * tick in bright light melts the block into drops. A neighbour change removes it with drops if
 * canPlaceBlockAt no longer holds. The property name comes from a string decrypted once in the
 * static initializer.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CountedBlock extends Block {
   /**
    * Must stay declared above the static block, which reads it, because static initializers run in
    * source order.
    */
   private static final long KEY = KeyRegistry.lookup(0xb0a8138f6176bbe9L, 0x5278c7610560703eL,
         MethodHandles.lookup().lookupClass())
      .derive(0x411a494e4b9L);
   /**
    * Assigned only in the static block; its values run from 1 to 8.
    */
   public static final IntegerProperty LAYERS;

   protected CountedBlock() {
      super(BlockState2.STATE_32);
      this.setDefaultState(this.blockStateContainer.getDefaultState().withValue(LAYERS, Integer.valueOf(1)));
      // These 1/8-high bounds are replaced at once by clearLayers below, which leaves the bounds
      // zero high until setBoundsFromState applies a real state.
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.125F, 1.0F);
      this.setTickRandomly(true);
      this.setMaterial(Kind.BETA);
      this.clearLayers();
   }

   @Override
   public boolean isSideSolid(BlockAccess world, Vector32 pos, Direction2 side) {
      return side == Direction2.UP ? true : super.isSideSolid(world, pos, side);
   }

   @Override
   public void setBoundsFromState(BlockAccess world, Vector32 pos) {
      this.setLayerHeight(((Integer)world.getBlockState(pos).getValue(LAYERS)).intValue());
   }

   @Override
   public ItemStack getItemDropped(BindingState state, Random random, int modifier) {
      return Items.DEFAULT_DROP;
   }

   @Override
   public void harvestBlock(World world, Player2 player, Vector32 pos, BindingState state, TileEntity tileEntity) {
      // Drops one more item than the layer count, e.g. 3 layers give a stack of 4. The stack is
      // spawned directly, while quantityDropped returns 0.
      spawnAsEntity(world, pos, new ItemStack2(Items.DEFAULT_DROP, 1 + ((Integer)state.getValue(LAYERS)).intValue(), 0));
      world.removeBlock(pos);
      player.addStat(Action3.mineBlockStats[Block.getIdFromBlock(this)]);
   }

   @Override
   public boolean isPassable(BlockAccess world, Vector32 pos) {
      // Entities pass through at 1 to 4 layers; 5 or more block them.
      return (Integer)world.getBlockState(pos).getValue(LAYERS) < 5;
   }

   @Override
   public boolean isFullCube() {
      return false;
   }

   @Override
   public BoundingBox3 getCollisionBoundingBox(World world, Vector32 pos, BindingState state) {
      // The collision top sits one layer below the visible top: 1 layer gives height 0, and 8
      // layers give 7 × 0.125 = 0.875.
      int layers = ((Integer)state.getValue(LAYERS)).intValue() - 1;
      float layerHeight = 0.125F;
      return new BoundingBox3(
         (double)((float)pos.getX() + this.minX),
         (double)((float)pos.getY() + this.minY),
         (double)((float)pos.getZ() + this.minZ),
         (double)((float)pos.getX() + this.maxX),
         (double)((float)pos.getY() + (float)layers * layerHeight),
         (double)((float)pos.getZ() + this.maxZ)
      );
   }

   @Override
   public boolean isOpaque() {
      return false;
   }

   @Override
   public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
      // Light above 11 turns the block into its drops on a random tick.
      if (world.getLightFor(BlockProperties.LIGHT_LEVEL, pos) > 11) {
         this.dropBlockAsItem(world, pos, world.getBlockState(pos), 0);
         world.removeBlock(pos);
      }
   }

   @Override
   public void clearLayers() {
      this.setLayerHeight(0);
   }

   // Decodes the modified UTF-8 bytes of a decrypted string.
   private static String decode(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      for (int index = 0; index < length; index++) {
         int value = 0xFF & bytes[index];
         // Bytes below 0xC0 become one char. 0xC0 to 0xDF start a two-byte sequence, e.g. 0xC3
         // 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
         if (value < 0xC0) {
            chars[count++] = (char)value;
         } else if (value < 0xE0) {
            char high = (char)((char)(value & 0x1F) << 6);
            index++;
            chars[count++] = (char)(high | (char)(bytes[index] & 0x3F));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 0x0F) << 12);
            index++;
            char middle = (char)(high | (char)(bytes[index] & 0x3F) << 6);
            index++;
            chars[count++] = (char)(middle | (char)(bytes[index] & 0x3F));
         }
      }

      return new String(chars, 0, count);
   }

   private boolean growLayer(World world, Vector32 pos, BindingState state) {
      // Unsupported layers drop as items and vanish. The return value tells whether the block
      // survived, though neighborChanged ignores it.
      if (!this.canPlaceBlockAt(world, pos)) {
         this.dropBlockAsItem(world, pos, state, 0);
         world.removeBlock(pos);
         return false;
      } else {
         return true;
      }
   }

   @Override
   public boolean isReplaceable(World world, Vector32 pos) {
      return (Integer)world.getBlockState(pos).getValue(LAYERS) == 1;
   }

   protected void setLayerHeight(int layers) {
      this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, (float)layers / 8.0F, 1.0F);
   }

   @Override
   public int quantityDropped(Random random) {
      return 0;
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      // Only the low three bits count, so meta 0 to 7 map to 1 to 8 layers and meta 9 becomes 2
      // layers; getMetaFromState gives back layers minus 1.
      return this.getDefaultState().withValue(LAYERS, Integer.valueOf((meta & 7) + 1));
   }

   @Override
   public int getMetaFromState(BindingState state) {
      return (Integer)state.getValue(LAYERS) - 1;
   }

   @Override
   protected BlockStateContainer createBlockState() {
      return new BlockStateContainer(this, new Property2[]{LAYERS});
   }

   @Override
   public boolean canPlaceBlockAt(World world, Vector32 pos) {
      // After the air check, when Flags.isRemote() is false the only test is opacity of the block
      // below. When it is true, the checks below run in order and the first match decides.
      boolean fullCheck = Flags.isRemote();
      BindingState belowState = world.getBlockState(pos.down());
      Block below = belowState.getType();
      if (below == Blocks.AIR) {
         return false;
      }

      if (!fullCheck) {
         return below.isOpaque();
      }

      if (below == Blocks.NON_SUPPORTING) {
         return false;
      }

      if (below.getMaterial() == BlockState2.STATE_18) {
         return true;
      }

      // A stack of this same block with at least 7 layers supports another layer above it.
      if (below == this && (Integer)belowState.getValue(LAYERS) >= 7) {
         return true;
      }

      return below.isOpaque() && below.material.isNormalCube();
   }

   @Override
   public void neighborChanged(World world, Vector32 pos, BindingState state, Block neighbor) {
      this.growLayer(world, pos, state);
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, escape without a throws clause. It
    * never returns; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      try {
         long seed = KEY ^ 0x763352f57541L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Unpacks the seed into 8 key bytes, most significant first: byte i is (seed << 8i) >>>
         // 56.
         keyBytes[0] = (byte)(seed >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)(seed << index * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The decrypted text, interned, becomes the property name.
         String name = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         LAYERS = IntegerProperty.create(name, 1, 8);
      } catch (Throwable thrown) {
         // Any failure propagates out of class initialization, so the class cannot load.
         throw sneakyThrow(thrown);
      }
   }
}
