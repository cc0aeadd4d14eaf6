package flashy;

class CropPlacementBehavior extends BaseBehavior {
    private final BaseBehavior fallback = new BaseBehavior();

    @Override
    public ItemStack useItem(BehaviorContext context, ItemStack stack) {
        World world = context.getWorld();
        BlockPos pos = context.getTarget().stepBy(WorldUtil.decodeState(context.getSlotIndex()));
        BlockState state = world.getBlockState(pos);

        Item item = null;

        var block0 = state.getBlock();
        var mat = block0.getMaterial();
        // Only an unpowered RedstoneWireBlock2 (POWER 0) with air or liquid material yields a
        // container.
        if (Material.AIR.equals(mat) && block0 instanceof RedstoneWireBlock2 && (Integer) state.getValue(RedstoneWireBlock2.POWER) == 0) {
            item = Blocks3.AIR_CONTAINER;
        }
        else if (Material.LIQUID.equals(mat) && block0 instanceof RedstoneWireBlock2 && (Integer) state.getValue(RedstoneWireBlock2.POWER) == 0) {
            item = Blocks3.LIQUID_CONTAINER;
        }

        if (item != null) {
            // The block is removed before the stack is handled, so it stays removed even if the
            // result cannot be stored.
            world.removeBlock(pos);

            // if deplete stack
            if ((stack.count = stack.count - 1) == 0) {
                // With the last item used, the stack itself turns into the result instead of
                // inserting a new one.
                stack.setItem(item);
                stack.count = 1;
            }
            else {
                // hand the result to the fallback when it cannot be stored
                int n = ((ActionQueue) context.getHeldItem()).insertStack(new ItemStack(item));
                if (n < 0) {
                    fallback.use(context, new ItemStack(item));
                }
            }
            return stack;
        }

        // Unmatched blocks go to the superclass, not to the fallback.
        return super.useItem(context, stack);
    }
}
