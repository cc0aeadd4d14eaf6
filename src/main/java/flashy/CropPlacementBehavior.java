/*
 * Collects the block in front when it is a RedstoneWireBlock2 with POWER 0, turning material
 * STATE_17 into AIR_CONTAINER and STATE_16 into LIQUID_CONTAINER. The block is removed and one
 * item is spent. Any other block goes to BaseBehavior.useItem.
 */
package flashy;

class CropPlacementBehavior extends BaseBehavior {
    private final BaseBehavior fallback = new BaseBehavior();

    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        World world = context.getWorld();
        Vector32 pos = context.getTarget().stepBy(PoweredBlock.decodeState(context.getSlotIndex()));
        BindingState state = world.getBlockState(pos);

        ItemStack item = null;

        var block0 = state.getType();
        var mat = block0.getMaterial();
        // POWER 0 is required in both branches, and the material alone decides which container is
        // produced.
        if (BlockState2.STATE_17.equals(mat) && block0 instanceof RedstoneWireBlock2 && (Integer) state.getValue(RedstoneWireBlock2.POWER) == 0) {
            item = Items.AIR_CONTAINER;
        }
        else if (BlockState2.STATE_16.equals(mat) && block0 instanceof RedstoneWireBlock2 && (Integer) state.getValue(RedstoneWireBlock2.POWER) == 0) {
            item = Items.LIQUID_CONTAINER;
        }

        if (item != null) {
            world.removeBlock(pos);

            // if deplete stack
            if ((stack.count = stack.count - 1) == 0) {
                stack.setItem(item);
                stack.count = 1;
            }
            else {
                // hand the result to the fallback when it cannot be stored
                int n = ((ActionQueue) context.getHeldItem()).insertStack(new ItemStack2(item));
                // Only a negative insertStack result triggers the fallback, and zero or positive
                // counts as stored.
                if (n < 0) {
                    fallback.use(context, new ItemStack2(item));
                }
            }
            return stack;
        }

        return super.useItem(context, stack);
    }
}
