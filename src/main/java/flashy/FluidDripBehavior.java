/*
 * Spawns an EntityTypeH past the facing side and spends one item, but only when the facing block
 * has material STATE_17, or STATE_16 above STATE_17. Otherwise the whole use is passed to a
 * private BaseBehavior. sendStatus always plays event 1000.
 */
package flashy;

class FluidDripBehavior extends BaseBehavior {

    private final BaseBehavior fallback = new BaseBehavior();

    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        Direction2 side = PoweredBlock.decodeState(context.getSlotIndex());
        World world = context.getWorld();

        // Each coordinate moves 1.125 along the facing offset, so an offset of (1, 0, 0) from x =
        // 10.5 gives x = 11.625.
        double x = context.getX() + side.getOffsetX() * 1.125F;
        double y = context.getY() + side.getOffsetY() * 1.125F;
        double z = context.getZ() + side.getOffsetZ() * 1.125F;

        var targetPos = context.getTarget().stepBy(side);
        var targetMat = world.getBlockState(targetPos).getType().getMaterial();

        double dy;
        // STATE_17 in front raises the spawn height by one, while STATE_16 over STATE_17 keeps the
        // base height.
        if (BlockState2.STATE_17.equals(targetMat)) {
            dy = 1;
        } else if (BlockState2.STATE_16.equals(targetMat) && BlockState2.STATE_17.equals(world.getBlockState(targetPos.down()).getType().getMaterial())) {
            dy = 0;
        } else {
            return this.fallback.use(context, stack);
        }

        EntityTypeH entity = new EntityTypeH(world, x, y + dy, z);
        world.spawnEntity(entity);
        stack.split(1);

        return stack;
    }

    @Override
    protected void sendStatus(UseContext context) {
        context.getWorld().playEvent(1000, context.getTarget(), 0);
    }
}
