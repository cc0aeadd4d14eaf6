/*
 * Builds a menu around a 3x3 grid whose single output slot is recomputed from the grid, followed
 * by 27 inventory and 9 hotbar slots. Construction order fixes the segment indices: 0 output, 1-9
 * grid, 10-36 inventory, 37-45 hotbar. getBlockFor uses these ranges to move a clicked stack, and
 * releaseBlock hands grid items back to the player.
 */
package flashy;

public class BlockMenu extends BlockAllocator {
   private World level;
   public ItemSlots storage;
   public DataStore slotGrid;
   private Vector32 pos;

   public BlockMenu(Context context, World level, Vector32 pos) {
      this.slotGrid = new DataStore(this, 3, 3);
      this.storage = new SingleSlotCache();
      this.level = level;
      this.pos = pos;
      // Output slot at x 124, y 35, added first so it becomes segment 0.
      this.addSegment(new ItemPickupSlot(context.player, this.slotGrid, this.storage, 0, 124, 35));

      // 3x3 grid slots.
      for (int row = 0; row < 3; ++row) {
         for (int column = 0; column < 3; ++column) {
            // Fills the grid row by row, so row 2, column 1 gives store index 7 at x 48, y 53.
            this.addSegment(new CacheSlot(this.slotGrid, column + row * 3, 30 + column * 18, 17 + row * 18));
         }
      }

      for (int row = 0; row < 3; ++row) {
         for (int column = 0; column < 9; ++column) {
            // Store indices start at 9 because the hotbar takes 0-8, so row 1, column 2 gives
            // index 20 at x 44, y 102.
            this.addSegment(new CacheSlot(context, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
         }
      }

      // Hotbar row.
      for (int column = 0; column < 9; ++column) {
         this.addSegment(new CacheSlot(context, column, 8 + column * 18, 142));
      }

      this.onUpdate(this.slotGrid);
   }

   @Override
   public void onUpdate(ItemSlots inventory) {
      this.storage.setItem(0, ContainerRegistry.get().create(this.slotGrid, this.level));
   }

   @Override
   public boolean accepts(Player2 player) {
      // Closes unless the block at pos still has type CHEST and the player is within 8 blocks
      // (squared distance 64) of its centre.
      if (this.level.getBlockState(this.pos).getType() != Blocks.CHEST) {
         return false;
      }

      return player.distanceSqTo(this.pos.getX() + 0.5D, this.pos.getY() + 0.5D, this.pos.getZ() + 0.5D) <= 64.0D;
   }

   @Override
   public boolean canMerge(ItemStack2 stack, CacheSlot slot) {
      // Stacks are never merged into the output slot.
      return slot.store == this.storage ? false : super.canMerge(stack, slot);
   }

   @Override
   public ItemStack2 getBlockFor(Player2 player, int index) {
      ItemStack2 result = null;
      CacheSlot slot = (CacheSlot)this.segments.get(index);
      if (slot == null || !slot.isOccupied()) {
         return result;
      }

      ItemStack2 stack = slot.peek();
      result = stack.copy();
      if (index == 0) {
         // Result slot goes into the player inventory, last slots first.
         if (!this.mergeRange(stack, 10, 46, true)) {
            return null;
         }

         slot.reconcile(stack, result);
      } else if (index >= 10 && index < 37) {
         if (!this.mergeRange(stack, 37, 46, false)) {
            return null;
         }
      } else if (index >= 37 && index < 46) {
         if (!this.mergeRange(stack, 10, 37, false)) {
            return null;
         }
      } else if (!this.mergeRange(stack, 10, 46, false)) {
         return null;
      }

      if (stack.count == 0) {
         slot.put((ItemStack2)null);
      } else {
         slot.flush();
      }

      // Equal counts mean the merge moved nothing, so no stack is returned.
      if (stack.count == result.count) {
         return null;
      }

      slot.onChanged(player, stack);
      return result;
   }

   @Override
   public void releaseBlock(Player2 player) {
      super.releaseBlock(player);
      if (!this.level.remote) {
         for (int index = 0; index < 9; ++index) {
            ItemStack2 stack = this.slotGrid.peekItem(index);
            if (stack != null) {
               player.addItem(stack, false);
            }
         }
      }

   }
}
