/*
 * A slot that accepts fuel stacks, as judged by ChestBlockEntity, and stacks whose item is
 * Items.aw, and gives the latter a weight of 1; when Flags.isClient() is true it accepts nothing.
 */
package flashy;

public class StackAcceptor
extends CacheSlot {

    @Override
    public boolean accepts(ItemStack2 stack) {
        if (!Flags.isClient()) {
            if (ChestBlockEntity.isFuel(stack)) {
                return true;
            }
            if (StackAcceptor.isSpecialItem(stack)) {
                return true;
            }
        }
        return false;
    }

    public StackAcceptor(ItemSlots slots, int pool, int index, int weight) {
        super(slots, pool, index, weight);
    }

    public static boolean isSpecialItem(ItemStack2 stack) {
        if (!Flags.isClient()) {
            // Null stacks and stacks without an item never count as special.
            if (stack == null) {
                return false;
            }
            if (stack.getItem() == null) {
                return false;
            }
            if (stack.getItem() == Items.aw) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int weightOf(ItemStack2 stack) {
        // Items.aw stacks get weight 1 and all others defer to CacheSlot; on a client every stack
        // defers.
        return StackAcceptor.isSpecialItem(stack) ? 1 : super.weightOf(stack);
    }
}
