/*
 * Reads the stack's attachment as an ActorRef, and if it reports canExtinguish at the facing
 * position, turns the stack into a single Items.CONTAINER. Otherwise the use goes to a private
 * BaseBehavior.
 */
package flashy;

class SlotCheckBehavior extends BaseBehavior {

    private final BaseBehavior fallback = new BaseBehavior();

    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        // A non-null attachment of another type makes this cast throw ClassCastException.
        ActorRef actor = (ActorRef) stack.getAttachment();
        var pos = context.getTarget().stepBy(PoweredBlock.decodeState(context.getSlotIndex()));

        if (actor.canExtinguish(context.getWorld(), pos)) {
            stack.setItem(Items.CONTAINER);
            stack.count = 1;
            return stack;
        }
        return this.fallback.use(context, stack);
    }
}
