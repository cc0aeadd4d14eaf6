/*
 * Implements a block that grows upward on random ticks and tracks its progress in an age from 0 to
 * 15. randomTick adds one to the age on each tick. At age 15 it places a new age-0 block above,
 * resets its own age and runs onNeighborChange for the new block at once. Growth is skipped while
 * Flags.isPaused() is true, when the space above is not air, or when the positions given by
 * scaleDown(1) and scaleDown(2) both hold this block. canSurvive and onNeighborChange both rest on
 * isNearWater, and any entity passed to addStatistic takes 1.0 damage.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CropBlock
extends Block {

   /**
    * Computed once at class load; the static initializer takes the DES key bytes from it.
    */
   private static final long seed = CachedNode.combine(0x1fc2a9cd540366caL ^ 0xbf257027d9ac11aL, 0x1241e67fe58a8684L ^ 0x818fa090a882c94fL, MethodHandles.lookup().lookupClass()).findNext(0x7cfda7e3349b0b80L ^ 0x7cfdcac7584ae347L);
   /**
    * Runs from 0 to 15, is created in the static initializer, and doubles as the state index.
    */
   public static final IntegerProperty ageProperty;

   protected CropBlock() {
      super(BlockState2.STATE_6);
      this.setInitialState(this.blockState.getDefaultState().withValue(ageProperty, 0));
      this.setTicksRandomly(true);
      this.setCreativeTab(CreativeTabs.DECORATION);
   }

   @Override
   public int indexOf(BindingState state) {
      // The index is the age itself, which stays within the 0 to 15 bounds given to
      // IntegerProperty.create.
      return (Integer)state.getValue(ageProperty);
   }

   @Override
   public BindingState getStateForIndex(int n) {
      return this.getInitialState().withValue(ageProperty, n);
   }

   @Override
   public void randomTick(World world, Vector32 pos, BindingState state, Random random) {
      long l = seed ^ (0xe4c624a0391b55abL ^ 0xe4c612ecf10e478fL);
      boolean paused = Flags.isPaused();
      Vector32 above = pos.up();
      if (!paused) {
         int n;
         if (!world.isAirBlock(above)) {
            return;
         }
         // n2 starts at 1 and grows while the position from scaleDown(n2) holds this block; for
         // example, two matches leave n2 at 3 and stop growth, while one match leaves 2 and lets
         // it go on.
         int n2 = 1;
         // count how many blocks of this kind are stacked below
         while (world.getBlockState(pos.scaleDown(n2)).getType() == this) {
            ++n2;
         }
         if (n2 >= 3) {
            return;
         }
         // From age 0 it takes fifteen increments to reach 15, and the sixteenth tick spawns the
         // new block.
         if ((n = (Integer)state.getValue(ageProperty)) == 15) {
            // The new block takes the initial state, so it starts at age 0.
            world.setBlockState(above, this.getInitialState());
            BindingState grown = state.withValue(ageProperty, 0);
            world.setBlockStateWithFlags(pos, grown, 4);
            // Checks survival for the new block at once, so it is destroyed right away if
            // isNearWater fails at its position.
            this.onNeighborChange(world, above, grown, this);
            return;
         }
         world.setBlockStateWithFlags(pos, state.withValue(ageProperty, n + 1), 4);
      }
   }

   @Override
   public boolean canSurvive(World world, Vector32 pos) {
      long l = seed ^ (0xb2d14051671ae35cL ^ 0xb2d117fd7f09e887L);
      // Allowed only when both the superclass check and isNearWater pass.
      if (super.canSurvive(world, pos)) {
         if (this.isNearWater(world, pos)) {
            return true;
         }
         return false;
      }
      return false;
   }

   @Override
   public void onNeighborChange(World world, Vector32 pos, BindingState state, Block neighbor) {
      long l = seed ^ (0x20ece37f50efe017L ^ 0x20ecf3ef1d2f1c47L);
      // Any neighbour change runs isNearWater again, and on failure calls destroyBlock(pos, true).
      if (this.isNearWater(world, pos)) {
         return;
      }
      world.destroyBlock(pos, true);
   }

   /**
    * Returns false as soon as any horizontal neighbour has a solid material; otherwise returns
    * true only when the block below is Blocks.PLANT or Blocks.SOIL.
    */
   public boolean isNearWater(World world, Vector32 pos) {
      for (Direction2 direction : Direction2.Plane.HORIZONTAL) {
         if (!world.getBlockState(pos.stepBy(direction)).getType().getMaterial().isSolid()) continue;
         return false;
      }
      Block below = world.getBlockState(pos.down()).getType();
      if (below == Blocks.PLANT) {
         return true;
      }
      if (below == Blocks.SOIL) {
         return true;
      }
      return false;
   }

   @Override
   public BoundingBox3 getOutlineShape(World world, Vector32 pos) {
      float f = 0.0625f;
      // Inset by 1/16 on x and z but full height; at x = 10 the outline runs from 10.0625 to
      // 10.9375.
      return new BoundingBox3(pos.getX() + f, pos.getY(), pos.getZ() + f, pos.getX() + 1 - f, pos.getY() + 1, pos.getZ() + 1 - f);
   }

   @Override
   public BoundingBox3 getCollisionShape(World world, Vector32 pos, BindingState state) {
      float f = 0.0625f;
      // Unlike the outline, the collision box also stops 1/16 short of the top, at y + 0.9375.
      return new BoundingBox3(pos.getX() + f, pos.getY(), pos.getZ() + f, pos.getX() + 1 - f, pos.getY() + 1 - f, pos.getZ() + 1 - f);
   }

   @Override
   public boolean isPassable() {
      return false;
   }

   @Override
   public RenderType getRenderType() {
      return RenderType.CUTOUT;
   }

   @Override
   public boolean isReplaceable() {
      return false;
   }

   @Override
   public void addStatistic(World world, Vector32 pos, BindingState state, Entity entity) {
      // Each call deals 1.0 through entity.attack, with Attribute2.headerSelector as the first
      // argument.
      entity.attack(Attribute2.headerSelector, 1.0f);
   }

   @Override
   protected BlockStateContainer createStateDefinition() {
      return new BlockStateContainer(this, new Property2[]{ageProperty});
   }

   /**
    * Decodes bytes the same way as BlockStateHolder.decodeString: one to three bytes per char, and
    * a short three-byte tail is skipped.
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
      return new String(chars, 0, count);
   }

   static {
      try {
         // the property name is decrypted with a DES key taken from the seed
         long l = seed ^ (0x782d8819d4ab273eL ^ 0x782d984515a1bea8L);
         byte[] keyBytes = new byte[8];
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
         // The key is l split into its eight bytes, from most to least significant.
         keyBytes[0] = (byte)(l >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(l << i * 8 >>> 56);
         }
         byte[] iv = new byte[8];
         cipher.init(mode, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(iv));
         // The decrypted, decoded and interned text names the age property, which is bounded from
         // 0 to 15.
         ageProperty = IntegerProperty.create(decodeString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern(), 0, 15);
      }
      catch (Throwable throwable) {
         // A failure leaves the class unusable, because ageProperty is final and has no fallback.
         throw CropBlock.rethrow(throwable);
      }
   }

   /**
    * Casts to T so any Throwable is thrown undeclared; the return type only lets the caller write
    * throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }
}
