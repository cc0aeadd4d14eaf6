/*
 * A cache slot for armor whose acceptance and pinning both follow the flagged entity's
 * canWearArmor.
 */
package flashy;

class RuledPlanner$2 extends CacheSlot {
    private final Flagged flagged;

    RuledPlanner$2(ItemSlots inventory, int x, int y, int z, Flagged f) {
        super(inventory, x, y, z);
        flagged = f;
    }

    @Override
    public boolean accepts(ItemStack2 stack) {
        // Accepts only when the base check passes, the entity can wear armor, and Flagged.isArmor
        // holds for the item.
        return super.accepts(stack) ?  flagged.canWearArmor() ?  Flagged.isArmor(stack.getItem()) ? true : false : false : false ;
    }

    @Override
    public boolean isPinned()
    {
        return flagged.canWearArmor();
    }
}
