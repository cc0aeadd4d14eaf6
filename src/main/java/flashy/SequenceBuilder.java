/*
 * Collects the positions to be moved when moving from origin in a given direction, walking the
 * world from a start cell under a limit of 12 moved positions. build resets both lists and seeds
 * the walk at startPos. addIfValid appends chains of positions behind and ahead of each accepted
 * cell to candidates, while cells whose mobility flag is 1 go to results instead. Candidates whose
 * block is AIR pull in their neighbours on the other axes through addSideBlocks, which calls
 * addIfValid again, so candidates grows while build walks it. getResult and getCandidates return
 * the live lists.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class SequenceBuilder {
   private static final long seed = CachedNode.combine(0xcdd527fb9f8442d9L ^ 0xa437a70a1ef14976L, 0x11348ac6513e8a9fL ^ 0x7b553dfe2835f789L, MethodHandles.lookup().lookupClass()).findNext(0x6d47eb3c5a41fc2dL ^ 0x6d47841bbfdf9f0eL);
   private final Direction2 direction;
   private final List results;
   /**
    * Holds the origin; walks never add it, and they end or fail when they reach it.
    */
   private final Vector32 checksDisabled;
   private final Vector32 startPos;
   private static boolean assertionsOff;
   private final List candidates;
   private final World world;

   private boolean addSideBlocks(Vector32 pos) {
      Direction2[] sides = Direction2.values();
      int count = sides.length;
      if (assertionsOff) {
         throw null;
      }

      for (int i = 0; i < count; ++i) {
         Direction2 side = sides[i];

         try {
            // Sides on the move's own axis are skipped; the first neighbour that addIfValid
            // rejects makes the whole check fail.
            if (side.getAxis() != this.direction.getAxis() && !this.addIfValid(pos.stepBy(side))) {
               return false;
            }
         } catch (FlashyException e) {
            throw rethrow(e);
         }
      }

      return true;
   }

   /**
    * Returns its argument unchanged, so throw rethrow(e) rethrows the same exception.
    */
   private static FlashyException rethrow(FlashyException exception) {
      return exception;
   }

   public SequenceBuilder(World world, Vector32 origin, Direction2 direction, boolean extending) {
      long key = seed ^ (0x7336e99f7389301bL ^ 0x7336c503d7f69eaeL);
      this.candidates = Lists.newArrayList();
      this.results = Lists.newArrayList();
      this.world = world;
      this.checksDisabled = origin;
      // When extending, the walk starts one step ahead of origin. Otherwise direction is reversed
      // and the walk starts two steps out along the given direction, with the stored direction
      // pointing back toward origin.
      if (extending) {
         this.direction = direction;
         this.startPos = origin.stepBy(direction);
         if (assertionsOff) {
            throw null;
         }
      } else {
         this.direction = direction.opposite();
         this.startPos = origin.stepBy(direction, 2);
      }

   }

   public List getResult() {
      return this.results;
   }

   public boolean build() {
      long key = seed ^ (0x6245ecc1a6b905adL ^ 0x6245ce38fe07ea6aL);
      this.candidates.clear();
      this.results.clear();
      Block block = this.world.getState(this.startPos).getType();

      try {
         // A connectable start cell is expanded. A non-connectable one with mobility flag 1
         // becomes the only entry in results, and anything else fails.
         if (PlacementRules.canConnect(block, this.world, this.startPos, this.direction, false)) {
            if (!this.addIfValid(this.startPos)) {
               return false;
            }
         } else if (block.getMobilityFlag() == 1) {
            this.results.add(this.startPos);
            return true;
         } else {
            return false;
         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      if (assertionsOff) {
         throw null;
      }

      // size() is read on each pass because addSideBlocks can append candidates, which are then
      // visited in turn.
      for (int i = 0; i < this.candidates.size(); ++i) {
         Vector32 candidate = (Vector32)this.candidates.get(i);

         try {
            if (this.world.getState(candidate).getType() == Blocks.AIR && !this.addSideBlocks(candidate)) {
               return false;
            }
         } catch (FlashyException e) {
            throw rethrow(e);
         }
      }

      return true;
   }

   public List getCandidates() {
      return this.candidates;
   }

   /**
    * Moves the last count entries to position index, keeping both groups in order: [A,B,C,D,E]
    * with count 2 and index 1 becomes [A,D,E,B,C]. index must be at most size minus count, or
    * subList throws.
    */
   private void reorderCandidates(int count, int index) {
      List head = Lists.newArrayList();
      List tail = Lists.newArrayList();
      List middle = Lists.newArrayList();
      head.addAll(this.candidates.subList(0, index));
      tail.addAll(this.candidates.subList(this.candidates.size() - count, this.candidates.size()));
      middle.addAll(this.candidates.subList(index, this.candidates.size() - count));
      this.candidates.clear();
      this.candidates.addAll(head);
      this.candidates.addAll(tail);
      this.candidates.addAll(middle);
   }

   private boolean addIfValid(Vector32 pos) {
      long key = seed ^ (0xe0a209e73ba24c6fL ^ 0xe0a235fa1e253dc6L);
      boolean clientSide = Flags.isClientSide();
      Block block = this.world.getState(pos).getType();
      if (!clientSide && block.getMaterial() == BlockState2.STATE_17) {
         return true;
      }

      boolean pushable = PlacementRules.canConnect(block, this.world, pos, this.direction, false);
      int length;
      // On the client side nothing is added; the result is only whether length plus the candidate
      // count is odd.
      if (clientSide) {
         length = pushable ? 1 : 0;
      } else {
         // Non-connectable cells, the origin and cells already listed return true, because they
         // need no work and do not block the move.
         if (!pushable) {
            return true;
         }

         if (pos.equals(this.checksDisabled)) {
            return true;
         }

         if (this.candidates.contains(pos)) {
            return true;
         }

         length = 1;
      }

      // total includes the cell being added: with 11 candidates it is 12 and passes, and with 12
      // it is 13 and fails.
      int total = length + this.candidates.size();
      if (clientSide) {
         return (total & 1) != 0;
      }

      // at most 12 blocks may be moved
      if (total > 12) {
         return false;
      }

      // collect the blocks behind that are dragged along
      while (block == Blocks.AIR) {
         // length doubles as the distance behind pos, so each pass looks one cell further back.
         // The chain ends without failing at a STATE_17 cell, a non-connectable block or the
         // origin.
         Vector32 behind = pos.stepBy(this.direction.opposite(), length);
         block = this.world.getState(behind).getType();
         if (block.getMaterial() == BlockState2.STATE_17) {
            break;
         }

         if (!PlacementRules.canConnect(block, this.world, behind, this.direction, false)) {
            break;
         }

         if (behind.equals(this.checksDisabled)) {
            break;
         }

         ++length;
         if (length + this.candidates.size() > 12) {
            return false;
         }
      }

      int moved = 0;

      // Positions are appended from the farthest behind down to pos itself, and moved counts them.
      for (int i = length - 1; i >= 0; --i) {
         this.candidates.add(pos.stepBy(this.direction.opposite(), i));
         ++moved;
      }

      // Walks forward from pos until the chain meets a listed position, an end condition or the
      // limit. Each free cell ahead is appended and counted in moved.
      for (int step = 1; ; ++step) {
         Vector32 ahead = pos.stepBy(this.direction, step);
         int index = this.candidates.indexOf(ahead);
         // Meeting an existing candidate at index splices the moved entries in front of it. The
         // side checks then rerun on AIR entries up to index plus moved, which covers the newly
         // placed cells.
         if (index > -1) {
            this.reorderCandidates(moved, index);

            for (int i = 0; i <= index + moved; ++i) {
               Vector32 candidate = (Vector32)this.candidates.get(i);
               if (this.world.getState(candidate).getType() == Blocks.AIR && !this.addSideBlocks(candidate)) {
                  return false;
               }
            }

            return true;
         }

         block = this.world.getState(ahead).getType();
         if (block.getMaterial() == BlockState2.STATE_17) {
            return true;
         }

         // Ahead, canConnect is called with true, and a refusal fails the move; behind, a refusal
         // only ends the chain.
         if (!PlacementRules.canConnect(block, this.world, ahead, this.direction, true)) {
            return false;
         }

         if (ahead.equals(this.checksDisabled)) {
            return false;
         }

         // A cell with mobility flag 1 ends the chain and goes to results rather than candidates.
         if (block.getMobilityFlag() == 1) {
            this.results.add(ahead);
            return true;
         }

         // Checked before adding, so this path never lets candidates pass 12.
         if (this.candidates.size() >= 12) {
            return false;
         }

         this.candidates.add(ahead);
         ++moved;
         if (assertionsOff) {
            throw null;
         }
      }
   }
}
