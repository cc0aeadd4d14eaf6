/*
 * A growing stem block that sits on farmland. Its age runs from 0 to 7 and sets its height, tint
 * and render layer. Random ticks and grow raise the age. At full age updateTick tries to place the
 * crop block on a free side, and getActualState turns FACING toward any crop already beside it.
 * Both AGE and FACING are created in the static initializer, so every state call depends on that
 * initializer finishing.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class WallBlock3 extends BlockSupportDependent implements Fertilizable {
   /**
    * Block placed beside a fully grown stem, matched by getActualState and updateTick, and used to
    * pick the seed item in getConnectionSprite.
    */
   private final Block crop;
   public static final IntegerProperty AGE;
   public static final EnumProperty FACING;
   /**
    * Seed folded into the 64-bit DES key in the static initializer; it must be set before that
    * block runs, which field order ensures.
    */
   private static final long KEY_SEED = CachedNode.combine(0xc706d1f58daed08fL ^ 0x11e07e539e6b74e0L,
         0x26ed373afeb5956fL ^ 0x3349032db7da5678L, MethodHandles.lookup().lookupClass())
         .findNext(0x68459794ad1a326eL ^ 0x68452c424a254f33L);

   // Decrypts the property names when the class is loaded.
   static {
      try {
         long keyBits = KEY_SEED ^ (0xdee52c95953868f5L ^ 0xdee5474b860cd353L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken most significant first: shifting left by i*8 and then unsigned
         // right by 56 isolates byte i.
         keyBytes[0] = (byte) (keyBits >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] strings = new String[2];
         int count = 0;
         String blob = "";
         int blobLength = "".length();
         int chunkLength = 8;
         // After each chunk is decrypted, the char at the current offset holds the length of the
         // next chunk, and the offset++ at the top of the loop steps past that length char.
         int offset = -1;
         while (true) {
            offset++;
            String chunk = blob.substring(offset, offset + chunkLength);
            strings[count++] = decodeString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= blobLength) {
               break;
            }
            chunkLength = blob.charAt(offset);
         }

         // Strings are consumed in reverse order here: the second decrypted string names AGE, with
         // values 0 to 7, and the first names FACING.
         AGE = IntegerProperty.create(strings[1], 0, 7);
         FACING = EnumProperty.ofFiltered(strings[0], new Predicate<Direction2>() {
            @Override
            public boolean apply(Direction2 facing) {
               // Only DOWN is rejected, so the property allows the horizontal directions and UP.
               return facing != Direction2.DOWN;
            }
         });
      } catch (Throwable thrown) {
         // rethrow throws the Throwable unchanged without wrapping it; the outer throw only
         // satisfies the compiler.
         throw rethrow(thrown);
      }
   }

   @Override
   public void updateHeight(BlockAccess world, Vector32 pos) {
      // Height grows by 2/16 per age step: age 0 gives (0+2)/16 = 0.125, and age 7 gives 16/16 =
      // 1.0.
      this.maxY = (((Integer)world.getBlockState(pos).getValue(AGE)).intValue() * 2 + 2) / 16.0F;
      float halfWidth = 0.125F;
      this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, (float)this.maxY, 0.5F + halfWidth);
   }

   @Override
   public void setDefaultBounds() {
      float halfWidth = 0.125F;
      // A top of 0.25 equals the age-1 height, (1*2+2)/16.
      this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, 0.25F, 0.5F + halfWidth);
   }

   @Override
   public int getLightValue(BlockAccess world, Vector32 pos, int pass) {
      // The light value reuses the age tint from getMetaValue.
      return this.getMetaValue(world.getBlockState(pos));
   }

   @Override
   public ItemStack getDropItem(BindingState state, Random random, int fortune) {
      return null;
   }

   // The colour shifts with the age of the stem.
   @Override
   public int getMetaValue(BindingState state) {
      if (state.getType() != this) {
         return super.getMetaValue(state);
      }

      int age = (Integer)state.getValue(AGE);
      // Red is age*32, green is 255-age*8 and blue is age*4. Age 0 gives 0x00FF00, and age 7 gives
      // 224, 199 and 28, which is 0xE0C71C.
      return age * 32 << 16 | 255 - age * 8 << 8 | age * 4;
   }

   @Override
   public void randomTick(World world, Random random, Vector32 pos, BindingState state) {
      this.grow(world, pos, state);
   }

   protected WallBlock3(Block crop) {
      // The default state is age 0, facing NORTH, matching getActualState's fallback.
      this.setDefaultState(this.blockState.getDefaultState().withValue(AGE, Integer.valueOf(0)).withValue(FACING, Direction2.NORTH));
      this.crop = crop;
      this.setTickRandomly(true);
      float halfWidth = 0.125F;
      this.setBlockBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, 0.25F, 0.5F + halfWidth);
      this.setCreativeTab((Kind)null);
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      // Meta maps straight to AGE, so only 0 to 7 fit the property's range.
      return this.getDefaultState().withValue(AGE, Integer.valueOf(meta));
   }

   @Override
   protected BlockStateContainer createBlockState() {
      // Both properties must be registered here, or withValue on AGE or FACING has no slot to set.
      return new BlockStateContainer(this, new Property2[]{AGE, FACING});
   }

   @Override
   public int getHeightMeta(BindingState state) {
      return ((Integer)state.getValue(AGE)).intValue();
   }

   public void grow(World world, Vector32 pos, BindingState state) {
      // Adds 2 to 5 from FastMath.randomInt. Math.min caps the result at 7, so age 6 plus 5 stores
      // 7.
      int age = ((Integer)state.getValue(AGE)).intValue() + FastMath.randomInt(world.random, 2, 5);
      world.setBlockState(pos, state.withValue(AGE, Integer.valueOf(Math.min(7, age))), 2);
   }

   @Override
   public ItemStack getItemDrop(World world, Vector32 pos) {
      ItemStack seed = this.getConnectionSprite();
      if (seed != null) {
         return seed;
      } else {
         return null;
      }
   }

   @Override
   protected boolean isSupportBlock(Block block) {
      return block == Blocks.FARMLAND;
   }

   @Override
   public boolean isFlammable(World world, Random random, Vector32 pos, BindingState state) {
      return true;
   }

   // Decodes the three-byte-limited UTF-8 form used by the encrypted strings.
   private static String decodeString(byte[] bytes) {
      int count = 0;
      int length;
      // One char per byte is the upper bound, since multi-byte sequences yield fewer chars.
      char[] chars = new char[length = bytes.length];
      int index = 0;

      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++index;
            // Two-byte form: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
            chars[count++] = (char)(high | (char)(bytes[index] & 63));
         } else if (index < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++index;
            char middle = (char)(high | (char)(bytes[index] & 63) << 6);
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & 63));
         }

         ++index;
      }

      // Only the first count chars are filled, so the array tail is excluded.
      return new String(chars, 0, count);
   }

   @Override
   protected ItemStack getConnectionSprite() {
      if (this.crop == Blocks.PUMPKIN) {
         return Items.PUMPKIN_SEEDS;
      } else if (this.crop == Blocks.MELON_BLOCK) {
         return Items.MELON_SEEDS;
      } else {
         return null;
      }
   }

   @Override
   public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
      boolean clientSide = Flags.isClientSide();
      if (!clientSide) {
         super.updateTick(world, pos, state, random);
         // On the server a stem below light level 9 above it stops here without growing.
         if (world.getLightLevel(pos.up()) < 9) {
            return;
         }
      }

      float chance = CropBlock3.getGrowthChance(this, world, pos);
      // Growth roll: with chance 5 this is nextInt(6), so there is a 1 in 6 chance of 0, which
      // lets growth continue.
      int age = random.nextInt((int)(25.0F / chance) + 1);
      if (!clientSide) {
         if (age != 0) {
            return;
         }

         age = ((Integer)state.getValue(AGE)).intValue();
         if (age < 7) {
            // Below full age a successful roll adds exactly one step. The crop is placed only once
            // age reaches 7.
            world.setBlockState(pos, state.withValue(AGE, Integer.valueOf(age + 1)), 2);
            return;
         }
      }

      // Fully grown: stop if a crop is already beside the stem, else pick a random side for a new one.
      Iterator facings = Direction2.Plane.values.iterator();
      boolean checkNext = !clientSide;

      // On the server each horizontal facing is checked, and finding the crop returns. When all
      // sides are checked, pos moves one step in a random horizontal direction. On the client the
      // loop takes a facing without calling hasNext and breaks at the first crop, leaving pos
      // unchanged.
      while(true) {
         if (checkNext) {
            if (facings.hasNext()) {
               checkNext = false;
               continue;
            }

            pos = pos.stepBy(Direction2.Plane.values.pick(random));
         } else {
            if (world.getBlockState(pos.stepBy((Direction2)facings.next())).getType() != this.crop) {
               checkNext = true;
               continue;
            }

            if (!clientSide) {
               return;
            }
         }

         break;
      }

      Block below = world.getBlockState(pos.down()).getType();
      Block target = world.getBlockState(pos).getType();
      if (!clientSide) {
         // On the server the target cell's material must be BlockState2.STATE_17. After that, only
         // the ground below is tested.
         if (target.material != BlockState2.STATE_17) {
            return;
         }

         target = below;
      }

      // On the server, placement needs farmland, dirt or grass under the chosen cell.
      if (target != Blocks.FARMLAND && (clientSide || below != Blocks.DIRT) && below != Blocks.GRASS) {
         return;
      }

      world.setBlock(pos, this.crop.getDefaultState());
   }

   @Override
   public BindingState getActualState(BindingState state, BlockAccess world, Vector32 pos) {
      // NORTH is kept when no side holds the crop; otherwise the first matching facing in
      // Plane.values order wins.
      BindingState result = state.withValue(FACING, Direction2.NORTH);
      Iterator facings = Direction2.Plane.values.iterator();

      while(facings.hasNext()) {
         Direction2 facing = (Direction2)facings.next();
         if (world.getBlockState(pos.stepBy(facing)).getType() == this.crop) {
            result = result.withValue(FACING, facing);
            break;
         }
      }

      return result;
   }

   @Override
   public boolean canRenderInLayer(World world, Vector32 pos, BindingState state, boolean client) {
      // Only a fully grown stem (age 7) returns false.
      if ((Integer)state.getValue(AGE) != 7) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void addCollisionBoxes(World world, Vector32 pos, BindingState state, float chance, int fortune) {
      super.addCollisionBoxes(world, pos, state, chance, fortune);
      // On the server, up to three seed items spawn, each with chance (age+1)/15. At age 7 that is
      // 8/15 per roll, and at age 0 it is 1/15.
      if (!world.remote) {
         ItemStack seed = this.getConnectionSprite();
         if (seed != null) {
            int age = ((Integer)state.getValue(AGE)).intValue();

            for (int i = 0; i < 3; ++i) {
               if (world.random.nextInt(15) <= age) {
                  this.spawnAsEntity(world, pos, new ItemStack2(seed));
               }
            }
         }
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast is erased, so checked exceptions pass through without a throws clause.
      throw (T)thrown;
   }
}
