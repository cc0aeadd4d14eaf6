package flashy;

/**
 * Takes one item from the stack and throws it out as a StackEntity one step toward the facing
 * side.
 */
class SpawnEntityBehavior extends BaseBehavior {
    @Override
    protected void sendStatus(UseContext context) {
        context.getWorld().playEvent(1002, context.getTarget(), 0);
    }

    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        Direction2 side = PoweredBlock.decodeState(context.getSlotIndex());
        double x = context.getX() + side.getOffsetX();
        // Height comes from the target position, not context.getY(), lifted by 0.2.
        double y = context.getTarget().getY() + 0.2F;
        double z = context.getZ() + side.getOffsetZ();

        Ticker entity = new Ticker(context.getWorld(), x, y, z, stack.split(1));
        context.getWorld().spawnEntity(entity);

        return stack;
    }
}
