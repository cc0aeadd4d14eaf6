/*
 * Runs a menu with two input slots and one output slot held in a SlotCache2, followed by 27
 * inventory and 9 hotbar slots. Construction order fixes the indices that getBlockFor relies on:
 * 0-1 inputs, 2 output, 3-29 inventory, 30-38 hotbar. The menu stays open only for the staff's
 * owner, and onUpdate rebalances the cache before the base handling runs. Closing the menu
 * detaches the staff and returns both inputs to the player.
 */
package flashy;

public class ChestMenu extends BlockAllocator {
   private final World level;
   private SlotCache2 slots;
   private Holder2 staff;

   public ChestMenu(Context context, Holder2 staff, World level) {
      this.staff = staff;
      this.level = level;
      this.slots = new SlotCache2(context.player, staff);
      this.addSegment(new CacheSlot(this.slots, 0, 36, 53));
      this.addSegment(new CacheSlot(this.slots, 1, 62, 53));
      // Output segment at index 2, which also gets the player and the staff as well as the cache.
      this.addSegment(new BoundedSlotTransfer(context.player, staff, this.slots, 2, 120, 53));

      for (int row = 0; row < 3; ++row) {
         for (int column = 0; column < 9; ++column) {
            this.addSegment(new CacheSlot(context, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
         }
      }

      // Hotbar row.
      for (int column = 0; column < 9; ++column) {
         this.addSegment(new CacheSlot(context, column, 8 + column * 18, 142));
      }
   }

   public SlotCache2 getSlots() {
      return this.slots;
   }

   @Override
   public boolean accepts(Player2 player) {
      return this.staff.getOwner2() == player;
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
      if (index == 2) {
         // Result slot goes into the player inventory, last slots first.
         if (!this.mergeRange(stack, 3, 39, true)) {
            return null;
         }

         slot.reconcile(stack, result);
      } else if (index != 0 && index != 1) {
         if (index >= 3 && index < 30) {
            if (!this.mergeRange(stack, 30, 39, false)) {
               return null;
            }
         } else if (index >= 30 && index < 39 && !this.mergeRange(stack, 3, 30, false)) {
            return null;
         }
      } else if (!this.mergeRange(stack, 3, 39, false)) {
         return null;
      }

      if (stack.count == 0) {
         slot.put((ItemStack2)null);
      } else {
         slot.flush();
      }

      // An unchanged count means the merge moved nothing, so no stack is returned.
      if (stack.count == result.count) {
         return null;
      }

      slot.onChanged(player, stack);
      return result;
   }

   @Override
   public void onUpdate(ItemSlots inventory) {
      // Rebalancing runs before super.onUpdate so the base handling sees the updated slots.
      this.slots.rebalance();
      super.onUpdate(inventory);
   }

   @Override
   public void onResize(int id, int value) {
      // Ignored by this menu.
   }

   public void setSlot(int slot) {
      // Passes the given value to the cache as its generation.
      this.slots.setGeneration(slot);
   }

   @Override
   public void releaseBlock(Player2 player) {
      super.releaseBlock(player);
      this.staff.detachFrom((Player2)null);
      super.releaseBlock(player);
      // Only the two inputs are returned, and the output at cache index 2 is not.
      if (!this.level.remote) {
         ItemStack2 first = this.slots.peekItem(0);
         if (first != null) {
            player.addItem(first, false);
         }

         ItemStack2 second = this.slots.peekItem(1);
         if (second != null) {
            player.addItem(second, false);
         }
      }

   }
}
