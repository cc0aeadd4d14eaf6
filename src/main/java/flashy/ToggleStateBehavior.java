/*
 * Fills an empty facing position with the REPLACEABLE default state and damages the stack by one.
 * A TOGGLE block there has its state set with ACTIVE true and is then removed. Any other block
 * clears active, so sendStatus plays 1001 instead of 1000.
 */
package flashy;

class ToggleStateBehavior extends BaseBehavior {

    private boolean active = true;

    @Override
    protected void sendStatus(UseContext context) {
        if (this.active) {
            context.getWorld().playEvent(1000, context.getTarget(), 0);
        } else {
            context.getWorld().playEvent(1001, context.getTarget(), 0);
        }
    }

    @Override
    protected ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        World world = context.getWorld();
        Vector32 pos = context.getTarget().stepBy(PoweredBlock.decodeState(context.getSlotIndex()));
        if (world.isEmpty(pos)) {
            world.setBlockState(pos, Blocks.REPLACEABLE.getDefaultState());
            // When damage returns true, the count is set to 0, which empties the stack.
            if (stack.damage(1, world.random)) {
                stack.count = 0;
            }
        } else {
            Block block = world.getBlockState(pos).getType();
            if (block == Blocks.TOGGLE) {
                block.setBlockState(world, pos, Blocks.TOGGLE.getDefaultState().withValue(BlockProperties.ACTIVE, true));
                world.removeBlock(pos);
                // Returning here leaves active unchanged, unlike the other occupied case.
                return stack;
            }
            this.active = false;
        }
        return stack;
    }
}
