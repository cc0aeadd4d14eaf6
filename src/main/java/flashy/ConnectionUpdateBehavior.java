/*
 * Handles a use only when the stack's metadata maps to ActivationCheck.TYPE, otherwise deferring
 * to BaseBehavior. A match by DyeItem at the facing position plays event 2005 off the client side,
 * while a miss clears active so later sendStatus calls play 1001 instead of 1000.
 */
package flashy;

class ConnectionUpdateBehavior extends BaseBehavior {

    private boolean active = true;

    @Override
    protected void sendStatus(UseContext context) {
        if (this.active) {
            context.getWorld().playEvent(1000, context.getTarget(), 0);
        }
        else {
            context.getWorld().playEvent(1001, context.getTarget(), 0);
        }
    }

    @Override
    protected ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        if (ActivationCheck.TYPE == ActivationCheck.fromMetadata(stack.getMetadata())) {
            var world = context.getWorld();
            // The slot index is decoded into a direction, and the target steps once that way to
            // reach the facing position.
            var pos = context.getTarget().stepBy(PoweredBlock.decodeState(context.getSlotIndex()));
            if (DyeItem.matches(stack, world, pos)) {
                if (!world.isClientSide)
                    world.playEvent(2005, pos, 0);
                return stack;
            }

            // Reached only when the metadata matches but DyeItem.matches fails, and the stack
            // comes back unchanged.
            this.active = false;

            return stack;
        }
        return super.useItem(context, stack);
    }
}
