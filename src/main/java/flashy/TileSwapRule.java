/*
 * Grows a mushroom-like structure at a given position. It picks a brown or red mushroom block as
 * the cap material, checks the height limit, the surrounding space and the soil below, then places
 * cap layers and a stem through placeState and returns true. The phase field carries the chosen
 * block between calls, and a random height of 4 to 6 shapes every later step. When Flags reports
 * inactive, nothing is placed and the result depends only on whether Y is odd.
 */
package flashy;

import java.util.Random;

public class TileSwapRule extends TickAction {
   public static boolean guard;
   private Block phase;

   public TileSwapRule(Block block) {
      super(true);
      this.phase = block;
   }

   @Override
   public boolean tick(World world, Random random, Vector32 pos) {
      boolean active = Flags.isActive();
      // The cap block is rerolled on every inactive tick, but on an active tick only when none was
      // given; a random boolean picks brown or red.
      if (!active || this.phase == null) {
         if (active && guard) {
            throw null;
         }

         if (random.nextBoolean()) {
            if (guard) {
               throw null;
            }

            this.phase = Blocks.BROWN_MUSHROOM_BLOCK;
         } else {
            this.phase = Blocks.RED_MUSHROOM_BLOCK;
         }
      }

      // nextInt(3) yields 0 to 2, so the height is 4, 5 or 6.
      int height = random.nextInt(3) + 4;
      boolean clear = true;
      // when inactive nothing is placed
      if (!active) {
         return (pos.getY() & 1) != 0;
      }

      if (pos.getY() < 1) {
         return false;
      }

      if (guard) {
         throw null;
      }

      // For example, Y 250 with height 5 gives 256, so the structure is rejected.
      if (pos.getY() + height + 1 >= 256) {
         return false;
      }

      // the space around the stem and cap must be air or leaves
      for (int y = pos.getY(); y <= pos.getY() + 1 + height; ++y) {
         // Layers Y to Y+3 check only the stem column, and higher layers check a 7 by 7 square, so
         // with height 4 only layers Y+4 and Y+5 are wide.
         int radius = 3;
         if (y <= pos.getY() + 3) {
            radius = 0;
         }

         MutableVector3 probe = new MutableVector3();
         for (int x = pos.getX() - radius; x <= pos.getX() + radius && clear; ++x) {
            for (int z = pos.getZ() - radius; z <= pos.getZ() + radius && clear; ++z) {
               if (y >= 0 && y < 256) {
                  Block block = world.getState(probe.set(x, y, z)).getType();
                  if (block.getMaterial() != BlockState2.STATE_17 && block.getMaterial() != BlockState2.STATE_18) {
                     clear = false;
                  }
               } else {
                  clear = false;
               }
            }
         }
      }

      if (!clear) {
         return false;
      }

      // The block directly below the position must be dirt, grass or mycelium.
      Block soil = world.getState(pos.down()).getType();
      if (soil != Blocks.DIRT && soil != Blocks.GRASS && soil != Blocks.MYCELIUM) {
         return false;
      }

      // A brown cap is one layer at Y+height, while a red cap spans four layers from Y+height-3 up
      // to the top.
      int startY = pos.getY() + height;
      if (this.phase == Blocks.RED_MUSHROOM_BLOCK) {
         startY = pos.getY() + height - 3;
      }

      for (int layerY = startY; layerY <= pos.getY() + height; ++layerY) {
         // Red layers below the top get radius 2 (5 by 5) and the red top gets radius 1 (3 by 3);
         // brown always uses radius 3 (7 by 7).
         int radius = 1;
         if (layerY < pos.getY() + height) {
            ++radius;
         }

         if (this.phase == Blocks.BROWN_MUSHROOM_BLOCK) {
            radius = 3;
         }

         int minX = pos.getX() - radius;
         int maxX = pos.getX() + radius;
         int minZ = pos.getZ() - radius;
         int maxZ = pos.getZ() + radius;

         for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
               // 5 is the middle; x shifts by one, z by three
               int id = 5;
               // At minX and minZ the id is 5-1-3 = 1, and at maxX and maxZ it is 5+1+3 = 9, so
               // ids run from 1 to 9.
               if (x == minX) {
                  --id;
               } else if (x == maxX) {
                  ++id;
               }

               if (z == minZ) {
                  id -= 3;
               } else if (z == maxZ) {
                  id += 3;
               }

               CapKind kind = CapKind.byId(id);
               // Trimming and diagonal kinds apply to brown layers and to red layers below the
               // top, so the red top layer keeps its corners.
               if (this.phase == Blocks.BROWN_MUSHROOM_BLOCK || layerY < pos.getY() + height) {
                  // the outer corners stay empty
                  if ((x == minX || x == maxX) && (z == minZ || z == maxZ)) {
                     continue;
                  }

                  // With radius 3 and minX at X-3, the cells (X-2, minZ) and (minX, Z-2) both
                  // become NORTH_WEST.
                  if (x == pos.getX() - (radius - 1) && z == minZ) {
                     kind = CapKind.NORTH_WEST;
                  }

                  if (x == minX && z == pos.getZ() - (radius - 1)) {
                     kind = CapKind.NORTH_WEST;
                  }

                  if (x == pos.getX() + (radius - 1) && z == minZ) {
                     kind = CapKind.NORTH_EAST;
                  }

                  if (x == maxX && z == pos.getZ() - (radius - 1)) {
                     kind = CapKind.NORTH_EAST;
                  }

                  if (x == pos.getX() - (radius - 1) && z == maxZ) {
                     kind = CapKind.SOUTH_WEST;
                  }

                  if (x == minX && z == pos.getZ() + (radius - 1)) {
                     kind = CapKind.SOUTH_WEST;
                  }

                  if (x == pos.getX() + (radius - 1) && z == maxZ) {
                     kind = CapKind.SOUTH_EAST;
                  }

                  if (x == maxX && z == pos.getZ() + (radius - 1)) {
                     kind = CapKind.SOUTH_EAST;
                  }
               }

               if (kind == CapKind.CENTER && layerY < pos.getY() + height) {
                  kind = CapKind.INSIDE;
               }

               // Since height is at least 4, the first test never holds, so INSIDE cells are
               // skipped; other kinds replace only non-solid blocks.
               if (pos.getY() >= pos.getY() + height - 1 || kind != CapKind.INSIDE) {
                  Vector32 target = new Vector32(x, layerY, z);
                  if (!world.getState(target).getType().isSolid()) {
                     this.placeState(world, target, this.phase.defaultState().withValue(BlockStateHolder.stateProperty, kind));
                  }
               }
            }
         }
      }

      // Stem blocks go at offsets 0 through height-1, again only over non-solid blocks.
      for (int offset = 0; offset < height; ++offset) {
         if (!world.getState(pos.scaleUp(offset)).getType().isSolid()) {
            this.placeState(world, pos.scaleUp(offset), this.phase.defaultState().withValue(BlockStateHolder.stateProperty, CapKind.STEM));
         }
      }

      return true;
   }

   public TileSwapRule() {
      super(false);
   }
}
