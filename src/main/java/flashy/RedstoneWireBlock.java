/*
 * Simulates a block that spreads across the world much like a flowing liquid. Each scheduled tick
 * recomputes the block's level from its four horizontal neighbours and the block above, then
 * stores, rewrites or removes the block, and finally pushes flow into the space below or sideways
 * toward the nearest drop. Lower levels are stronger, 0 acts as a source and values of 8 or more
 * are used for downward flow. The int-accumulator computePower reads neighbours, the four-argument
 * computePower writes blocks, and getFlowDirections with getPowerFrom chooses sideways directions.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class RedstoneWireBlock extends RedstoneWireBlock2 {
   private static final long lookupKey = KeyDerivation.deriveKey(0x1ad7a3edbc0b3385L ^ 0xbc5c12b11763a907L,
         0xeb201d4d04506a7eL ^ 0xfd61dfec37069701L, MethodHandles.lookup().lookupClass())
         .get(0x41b05adae4ea337dL ^ 0x41b07d7b27d6a922L);
   /**
    * Counts source neighbours seen during one updateTick; it is cleared before the neighbour scan
    * and read right after it, so its value only means something inside that call.
    */
   int powerLevel;

   /**
    * Folds one neighbour into a running minimum: for example, current -100 and a neighbour at 3
    * give 3, and a later neighbour at 5 keeps 3.
    */
   protected int computePower(World world, Vector32 pos, int current) {
      long key = lookupKey ^ (0x9810160b08ed6576L ^ 0x98105a43085d9e35L);
      int power = this.getPowerAt((BlockAccess)world, pos);
      // A negative reading is ignored, and the running minimum passes through unchanged.
      if (power < 0) {
         return current;
      } else {
         // a neighbour at level 0 counts as a source
         if (power == 0) {
            this.powerLevel += 1;
         }

         // High readings are replaced by a fixed constant, so they compete in the minimum like an
         // ordinary level.
         if (power >= (int)(679285966L ^ 679285958L)) {
            power = (int)(1630686812L ^ 1630686812L);
         }

         // While current is still the negative seed, the reading always wins; after that, only
         // smaller readings replace it.
         if (current >= 0 && power >= current) {
            power = current;
         }

         return power;
      }
   }

   @Override
   public void onNeighborChange(World world, Vector32 pos, BindingState state) {
      long key = lookupKey ^ (0xa7bd2894aaa97a77L ^ 0xa7bd322100720de9L);
      // When updateSignal returns false, a tick is scheduled after getTickDelay, so the level
      // change itself happens in updateTick.
      if (!this.updateSignal(world, pos, state)) {
         world.scheduleUpdate(pos, this, this.getTickDelay(world));
      }
   }

   @Override
   public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
      long key = lookupKey ^ (0x22bbc8515c69474L ^ 0x22b81e9764fdc7fL);
      int level = (Integer)state.getValue(POWER);
      // step is how much weaker each horizontal hop makes the flow; it is 2 for STATE_17 unless
      // the provider has no sky.
      int step = 1;
      if (this.material == BlockState2.STATE_17 && !world.provider.hasNoSky()) {
         step = 2;
      }

      int tickDelay = this.getTickDelay(world);
      // Only blocks with a level above 0 recompute it; sources and lower values are simply
      // rewritten by resetWire.
      if (level > 0) {
         // The seed stays negative when no horizontal neighbour is of this kind, which later
         // removes the block.
         int lowest = -100;
         this.powerLevel = 0;
         Iterator sides = Direction2.Plane.HORIZONTAL.iterator();

         while(sides.hasNext()) {
            lowest = this.computePower(world, pos.stepBy((Direction2)sides.next()), lowest);
         }

         // For example, lowest 2 with step 1 gives 3, while lowest 7 gives 8, which is too weak
         // and becomes -1, as does having no neighbour.
         int newLevel = lowest + step;
         if (newLevel >= 8 || lowest < 0) {
            newLevel = -1;
         }

         // A block of this kind above overrides the horizontal result with downward flow: above 3
         // gives 11, and above 9 stays 9.
         if (this.getPowerAt((BlockAccess)world, pos.up()) >= 0) {
            int above = this.getPowerAt((BlockAccess)world, pos.up());
            if (above >= 8) {
               newLevel = above;
            } else {
               newLevel = above + 8;
            }
         }

         // two or more adjacent sources turn this block into a source
         if (this.powerLevel >= 2 && this.material == BlockState2.STATE_16) {
            // A new source forms only over a normal cube or over a same-material source, not over
            // air or moving flow.
            BindingState below = world.getBlockState(pos.down());
            if (below.getType().getMaterial().isNormalCube()) {
               newLevel = 0;
            } else if (below.getType().getMaterial() == this.material && (Integer)below.getValue(POWER) == 0) {
               newLevel = 0;
            }
         }

         // For STATE_17, a weakening non-downward change is slowed to four times the delay in
         // three ticks out of four, the chance that nextInt(4) is non-zero.
         if (this.material == BlockState2.STATE_17 && level < 8 && newLevel < 8 && newLevel > level && random.nextInt(4) != 0) {
            tickDelay *= 4;
         }

         // An unchanged level only rewrites the block and schedules nothing, so it settles; a
         // negative level removes it, and any other level is stored, rescheduled and announced so
         // that neighbours update in turn.
         if (newLevel == level) {
            this.resetWire(world, pos, state);
         } else {
            level = newLevel;
            if (newLevel < 0) {
               world.setBlockToAir(pos);
            } else {
               state = state.withValue(POWER, Integer.valueOf(newLevel));
               world.setBlockState(pos, state, 2);
               world.scheduleUpdate(pos, this, tickDelay);
               world.notifyNeighborsOfStateChange(pos, this);
            }
         }
      } else {
         this.resetWire(world, pos, state);
      }

      // Flow first tries to go straight down; sideways spreading runs only when the block below
      // cannot take it.
      BindingState belowState = world.getBlockState(pos.down());
      if (this.canSupportWire(world, pos.down(), belowState)) {
         // STATE_17 flowing onto STATE_16 below turns that block into stone and ends this tick.
         if (this.material == BlockState2.STATE_17 && world.getBlockState(pos.down()).getType().getMaterial() == BlockState2.STATE_16) {
            world.setBlockState(pos.down(), Blocks.stone.getDefaultState());
            this.playMixEffects(world, pos.down());
            return;
         }

         // Downward flow is always written as 8 or more, e.g. level 3 becomes 11.
         if (level >= 8) {
            this.computePower(world, pos.down(), belowState, level);
         } else {
            this.computePower(world, pos.down(), belowState, level + 8);
         }
      } else if (level >= 0 && (level == 0 || this.isSupportBlock(world, pos.down(), belowState))) {
         Set directions = this.getFlowDirections(world, pos);
         int spreadLevel = level + step;
         // Downward flow that lands spreads as level 1; level 3 with step 2 spreads as 5, and a
         // result of 8 or more stops spreading.
         if (level >= 8) {
            spreadLevel = 1;
         }

         if (spreadLevel >= 8) {
            return;
         }

         Iterator iterator = directions.iterator();

         while(iterator.hasNext()) {
            Direction2 side = (Direction2)iterator.next();
            this.computePower(world, pos.stepBy(side), world.getBlockState(pos.stepBy(side)), spreadLevel);
         }
      }
   }

   /**
    * Flow may enter pos only when it holds neither this material, STATE_17 nor a support block, so
    * flow never overwrites itself or blocking blocks.
    */
   private boolean canSupportWire(World world, Vector32 pos, BindingState state) {
      long key = lookupKey ^ (0x433a53ea10bfc42dL ^ 0x433a1966f75a7fb0L);
      BlockState2 blockMaterial = state.getType().getMaterial();
      if (blockMaterial == this.material || blockMaterial == BlockState2.STATE_17) {
         return false;
      } else {
         return !this.isSupportBlock(world, pos, state);
      }
   }

   /**
    * A non-air occupant is dropped as an item first, or for STATE_17 gets mix effects instead,
    * before the new level is written.
    */
   private void computePower(World world, Vector32 pos, BindingState state, int level) {
      long key = lookupKey ^ (0xa8b17210bcf86bd4L ^ 0xa8b127b52951bd41L);
      if (this.canSupportWire(world, pos, state)) {
         if (state.getType() != Blocks.air) {
            if (this.material == BlockState2.STATE_17) {
               this.playMixEffects(world, pos);
            } else {
               state.getType().dropAsItem(world, pos, state, 0);
            }
         }

         world.setBlockState(pos, this.getDefaultState().withValue(POWER, Integer.valueOf(level)), 3);
      }
   }

   protected RedstoneWireBlock(BlockState2 material) {
      super(material);
   }

   /**
    * Depth-first search, up to distance 4, for the nearest open spot with nothing supporting it
    * below: it returns distance at once when found, otherwise the smallest deeper result, or 1000
    * when there is none. excluded keeps it from stepping back the way it came.
    */
   private int getPowerFrom(World world, Vector32 pos, int distance, Direction2 excluded) {
      int lowest = 1000;
      Iterator sides = Direction2.Plane.HORIZONTAL.iterator();

      while(sides.hasNext()) {
         Direction2 side = (Direction2)sides.next();
         if (side != excluded) {
            Vector32 neighbor = pos.stepBy(side);
            BindingState neighborState = world.getBlockState(neighbor);
            if (this.isSupportBlock(world, neighbor, neighborState)) {
               continue;
            }

            // Same-material sources count as blocked, so no path runs through them.
            if (neighborState.getType().getMaterial() == this.material && ((Integer)neighborState.getValue(POWER)).intValue() <= 0) {
               continue;
            }

            if (!this.isSupportBlock(world, neighbor.down(), neighborState)) {
               return distance;
            }

            if (distance < 4) {
               int found = this.getPowerFrom(world, neighbor, distance + 1, side.getOpposite());
               if (found < lowest) {
                  lowest = found;
               }
            }
         }
      }

      return lowest;
   }

   /**
    * Wire, iron doors, levers, tripwire, STATE_1 and any solid material block flow; the state
    * argument is ignored and the block is read from the world.
    */
   private boolean isSupportBlock(World world, Vector32 pos, BindingState state) {
      long key = lookupKey ^ (0x8d812ea5402d8bb0L ^ 0x8d814c0788ecfe11L);
      Block block = world.getBlockState(pos).getType();
      if (!(block instanceof RedstoneWire)
         && block != Blocks.ironDoor
         && block != Blocks.lever
         && block != Blocks.tripwire) {
         if (block.material == BlockState2.STATE_1) {
            return true;
         } else {
            return block.material.isSolid();
         }
      } else {
         return true;
      }
   }

   /**
    * Keeps every side tied for the shortest path to a drop: a side with open space below scores 0,
    * the others score through getPowerFrom starting at 1. For example, scores 2, 0, 0, 3 leave the
    * two zero sides.
    */
   private Set getFlowDirections(World world, Vector32 pos) {
      int lowest = 1000;
      Set directions = EnumSet.noneOf(Direction2.class);
      Iterator sides = Direction2.Plane.HORIZONTAL.iterator();

      while(sides.hasNext()) {
         Direction2 side = (Direction2)sides.next();
         Vector32 neighbor = pos.stepBy(side);
         BindingState neighborState = world.getBlockState(neighbor);
         if (this.isSupportBlock(world, neighbor, neighborState)) {
            continue;
         }

         if (neighborState.getType().getMaterial() == this.material && ((Integer)neighborState.getValue(POWER)).intValue() <= 0) {
            continue;
         }

         int distance;
         if (this.isSupportBlock(world, neighbor.down(), world.getBlockState(neighbor.down()))) {
            distance = this.getPowerFrom(world, neighbor, 1, side.getOpposite());
         } else {
            distance = 0;
         }

         if (distance < lowest) {
            directions.clear();
         }

         if (distance <= lowest) {
            directions.add(side);
            lowest = distance;
         }
      }

      return directions;
   }

   /**
    * Replaces pos with getDropItem's block for this material, keeping the current level.
    */
   private void resetWire(World world, Vector32 pos, BindingState state) {
      world.setBlockState(pos, this.getDropItem(this.material).getDefaultState().withValue(POWER, (Integer)state.getValue(POWER)), 2);
   }

   private static GameException passThrough(GameException exception) {
      return exception;
   }
}
