/*
 * Adds per-side slot lists and insert or extract checks to ItemSlots.
 */
package flashy;

public interface ExtendedItemSlots extends ItemSlots {
   int[] getSlotsFor(Direction2 side);

   boolean canInsert(int index, ItemStack2 stack, Direction2 side);

   boolean canExtract(int index, ItemStack2 stack, Direction2 side);
}
