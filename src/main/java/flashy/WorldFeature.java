/*
 * Tries to place a log trunk of random height, a layered leaf canopy around its top, and vines
 * hanging from the canopy sides. tick first lowers the position through blocks of material
 * STATE_16. It then checks height limits, an open-space box and the ground below, and returns
 * false with nothing written if any check fails. Otherwise it calls replaceGround, writes leaves,
 * then trunk, then vines through fillDownward, and returns true.
 */
package flashy;

import java.util.Random;

public class WorldFeature extends AbstractGate {
   /**
    * Both states are built once and shared by every call; the leaf state has decayable set to
    * false.
    */
   private static final BindingState oreState = Blocks.LOG.getDefaultState().withValue(BlockProcessor.typeKey, WoodType.DEFAULT);
   private static final BindingState fillState = Blocks.LEAVES.getDefaultState().withValue(VariantBlock2.VARIANT, WoodType.DEFAULT).withValue(LeafBlock.decayable, Boolean.valueOf(false));

   public WorldFeature() {
      super(false);
   }

   @Override
   public boolean tick(World world, Random random, Vector32 pos) {
      // Trunk height is 5 to 8.
      int height = random.nextInt(4) + 5;

      // sink the start position through water down to the ground
      while (world.getBlockState(pos.down()).getType().getMaterial() == BlockState2.STATE_16) {
         pos = pos.down();
      }

      boolean flag = true;
      if (pos.getY() < 1) {
         return false;
      }

      // The checked box reaches height+1 above the base, so it must stay within 256; for example
      // y=250 with height 8 gives 259 and fails.
      if (pos.getY() + height + 1 > 256) {
         return false;
      }

      // Radius stays 0 below y+height-1, so only the trunk column is tested there; the top three
      // layers are tested over 7 by 7. A cell passes if its material is STATE_17 or STATE_18, or
      // if it is water on the base layer.
      for (int y = pos.getY(); y <= pos.getY() + 1 + height; ++y) {
         int radius = 0;
         if (y == pos.getY()) {
            radius = 0;
         }

         if (y >= pos.getY() + 1 + height - 2) {
            radius = 3;
         }

         MutableVector3 mutable = new MutableVector3();

         for (int x = pos.getX() - radius; x <= pos.getX() + radius && flag; ++x) {
            for (int z = pos.getZ() - radius; z <= pos.getZ() + radius && flag; ++z) {
               if (y >= 0 && y < 256) {
                  Block block = world.getBlockState(mutable.set(x, y, z)).getType();
                  if (block.getMaterial() != BlockState2.STATE_17 && block.getMaterial() != BlockState2.STATE_18) {
                     if (block != Blocks.FLOWING_WATER && block != Blocks.WATER) {
                        flag = false;
                     } else if (y > pos.getY()) {
                        // water is only allowed at the base level
                        flag = false;
                     }
                  }
               } else {
                  flag = false;
               }
            }
         }
      }

      if (!flag) {
         return false;
      }

      // The base must sit on grass or dirt, and that block goes to replaceGround before anything
      // else is written.
      Block below = world.getBlockState(pos.down()).getType();
      if (below != Blocks.GRASS && below != Blocks.DIRT) {
         return false;
      }

      if (pos.getY() >= 256 - height - 1) {
         return false;
      }

      this.replaceGround(world, pos.down());

      // canopy
      for (int y = pos.getY() - 3 + height; y <= pos.getY() + height; ++y) {
         // dy runs -3 to 0 and Java division truncates toward zero, so leafRadius is 3, 3, 2, 2
         // from bottom to top (dy=-3 gives 2-(-1)=3).
         int dy = y - (pos.getY() + height);
         int leafRadius = 2 - dy / 2;

         for (int x = pos.getX() - leafRadius; x <= pos.getX() + leafRadius; ++x) {
            int dx = x - pos.getX();

            for (int z = pos.getZ() - leafRadius; z <= pos.getZ() + leafRadius; ++z) {
               int dz = z - pos.getZ();
               // corners are left out at random, except on the top layer
               if (Math.abs(dx) != leafRadius || Math.abs(dz) != leafRadius || random.nextInt(2) != 0 && dy != 0) {
                  Vector32 leafPos = new Vector32(x, y, z);
                  if (!world.getBlockState(leafPos).getType().isFullBlock()) {
                     this.setState(world, leafPos, fillState);
                  }
               }
            }
         }
      }

      // trunk
      for (int h = 0; h < height; ++h) {
         Block block = world.getBlockState(pos.scaleUp(h)).getType();
         if (block.getMaterial() == BlockState2.STATE_17 || block.getMaterial() == BlockState2.STATE_18 || block == Blocks.WATER || block == Blocks.FLOWING_WATER) {
            this.setState(world, pos.scaleUp(h), oreState);
         }
      }

      // hanging vines on the canopy sides
      for (int y = pos.getY() - 3 + height; y <= pos.getY() + height; ++y) {
         int dy = y - (pos.getY() + height);
         int vineRadius = 2 - dy / 2;
         MutableVector3 mutable = new MutableVector3();

         for (int x = pos.getX() - vineRadius; x <= pos.getX() + vineRadius; ++x) {
            for (int z = pos.getZ() - vineRadius; z <= pos.getZ() + vineRadius; ++z) {
               mutable.set(x, y, z);
               if (world.getBlockState(mutable).getType().getMaterial() == BlockState2.STATE_18) {
                  Vector32 west = mutable.west();
                  Vector32 east = mutable.east();
                  Vector32 north = mutable.north();
                  Vector32 south = mutable.south();
                  if (random.nextInt(4) == 0 && world.getBlockState(west).getType().getMaterial() == BlockState2.STATE_17) {
                     this.fillDownward(world, west, WireBlock2.EAST);
                  }

                  if (random.nextInt(4) == 0 && world.getBlockState(east).getType().getMaterial() == BlockState2.STATE_17) {
                     this.fillDownward(world, east, WireBlock2.WEST);
                  }

                  if (random.nextInt(4) == 0 && world.getBlockState(north).getType().getMaterial() == BlockState2.STATE_17) {
                     this.fillDownward(world, north, WireBlock2.SOUTH);
                  }

                  if (random.nextInt(4) == 0 && world.getBlockState(south).getType().getMaterial() == BlockState2.STATE_17) {
                     this.fillDownward(world, south, WireBlock2.NORTH);
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Places the vine at pos, then up to 4 more below while the material is STATE_17, so a column
    * is 1 to 5 blocks long.
    */
   private void fillDownward(World world, Vector32 pos, BooleanProperty side) {
      BindingState state = Blocks.VINE.getDefaultState().withValue(side, Boolean.valueOf(true));
      this.setState(world, pos, state);
      int remaining = 4;
      Vector32 current = pos.down();

      while (world.getBlockState(current).getType().getMaterial() == BlockState2.STATE_17 && remaining > 0) {
         this.setState(world, current, state);
         current = current.down();
         --remaining;
      }
   }
}
