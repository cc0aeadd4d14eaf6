/*
 * Spawns a vehicle in front of the source, using the side decoded from the slot index, and sets
 * its height from the rail found there or one block below. When neither spot has a rail, a plain
 * BaseBehavior delegate handles the use. The vehicle type comes from the EntitySpawnerBlock held
 * in the stack, and one item is consumed once the vehicle spawns.
 */
package flashy;

class EntitySpawnBehavior extends BaseBehavior {

    private final BaseBehavior delegate = new BaseBehavior();

    @Override
    protected void sendStatus(UseContext context) {
        context.getWorld().playEvent(1000, context.getTarget(), 0);
    }

    @Override
    public ItemStack2 useItem(UseContext context, ItemStack2 stack) {
        // X and Z move 1.125 along the side's offset. Y is the floored source height plus the
        // side's Y offset.
        Direction2 side = PoweredBlock.decodeState(context.getSlotIndex());
        World world = context.getWorld();
        double spawnX = context.getX() + 1.125 * side.getOffsetX();
        double spawnY = Math.floor(context.getY()) + side.getOffsetY();
        double spawnZ = context.getZ() + 1.125 * side.getOffsetZ();
        Vector32 pos = context.getTarget().stepBy(side);
        BindingState iblockstate = world.getBlockState(pos);
        Block block = iblockstate.getType();
        // Non-rail blocks fall back to NORTH_SOUTH, so they count as flat track.
        RailShape kind = RailShape.NORTH_SOUTH;

        if (block instanceof RailBlock)
        {
            kind = (RailShape)iblockstate.getValue(((RailBlock)block).getStateProperty());
        }

        double offset = 0.1;



        // The height above spawnY is 0.1 for a flat rail and 0.6 for a half shape. For example,
        // floor(y)=64 with Y offset 0 gives 64.6.
        if (kind.isHalf())
            offset = 0.6;





            if(!RailBlock.isRailState(iblockstate)) {
                // Without a connectable block in front, only this material with one below it is accepted
                if (iblockstate.getType().getMaterial() == BlockState2.STATE_17) {
                    iblockstate = world.getBlockState(pos.down());
                    if(!RailBlock.isRailState(iblockstate))
                        return delegate.use(context, stack);
                    block = iblockstate.getType();
                    RailShape incomingType = RailShape.NORTH_SOUTH;
                    if (block instanceof RailBlock) {
                        incomingType = (RailShape) iblockstate.getValue(((RailBlock) block).getStateProperty());
                    }
                    // A rail one block lower drops the vehicle by 0.9, or by 0.4 when that rail is
                    // half and the side is not UP.
                    offset = -0.9;
                    if(side != Direction2.UP && incomingType.isHalf()){
                        offset = -0.4;
                    }

                } else {
                    return delegate.use(context, stack);
                }
            }


            // The cast requires the stack's item to be an EntitySpawnerBlock.
            Vehicle entity = Vehicle.create(world, spawnX, spawnY + offset, spawnZ, EntitySpawnerBlock.getSpawnType((EntitySpawnerBlock)stack.getItem()));

            if (stack.hasDisplayName())
                entity.setCustomName(stack.getDisplayName());

            world.spawnEntityInWorld(entity);




            stack.shrink(1);
            return stack;

    }
}
