/*
 * Callbacks that receive a BlockAllocator menu together with a changed property, an item list, an
 * inventory or a single slot.
 */
package flashy;

import java.util.List;

public interface ContainerListener {
   void onResize(BlockAllocator menu, int id, int value);

   void onUpdate(BlockAllocator menu, List items);

   void onUpdate(BlockAllocator menu, ItemSlots inventory);

   void onSlotChanged(BlockAllocator menu, int index, ItemStack2 stack);
}
