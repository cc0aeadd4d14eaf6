/*
 * A cache slot that, past the base checks, accepts only a saddle and only while it is empty.
 */
package flashy;

class RuledPlanner$1 extends CacheSlot {
    RuledPlanner$1(ItemSlots inventory, int x, int y, int z) {
        super(inventory, x, y, z);
    }

    @Override
    public boolean accepts(ItemStack2 stack) {
        return !super.accepts(stack) ? false : (stack.getItem() != Items.SADDLE ? false : (this.isOccupied() ? false : true));
    }
}
