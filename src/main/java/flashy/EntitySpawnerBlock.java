/*
 * Single-stack item that puts a vehicle of its configured type on a rail it is used on. Each
 * instance also registers the shared EntitySpawnBehavior with PoweredBlock's handler factory, and
 * that behavior reads the type back through getSpawnType.
 */
package flashy;

public class EntitySpawnerBlock extends ItemStack {

    private final Entity.DriveState spawnType;
    private static final ItemUseHandler spreadHandler = new EntitySpawnBehavior();
    public EntitySpawnerBlock(Entity.DriveState spawnType) {
        this.maxStackSize = 1;
        this.spawnType = spawnType;
        this.setCreativeTab(Kind.DELTA);
        // One static handler is shared by all instances and is registered again on each
        // construction.
        PoweredBlock.handlerFactory.register(this, spreadHandler);
    }

    @Override
    public boolean tryActivate(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float x, float y, float z)
    {
        BindingState iblockstate = world.getBlockState(pos);
        Block block = iblockstate.getType();

        // Non-rail targets return false and the stack is not consumed.
        if (!RailBlock.isRailState(iblockstate))
        {
            return false;
        }
        else
        {
            // Only the non-remote side creates the entity, but the count drops on both sides.
            if (!world.isRemote)
            {
                RailShape kind = RailShape.NORTH_SOUTH;

                if (block instanceof RailBlock)
                {
                    kind = (RailShape)iblockstate.getValue(((RailBlock)block).getStateProperty());
                }

                double offset = 0;

                if (kind.isAscending())
                    offset = 0.5;

                // The vehicle is centered on the block, 0.0625 above its base, plus 0.5 on
                // ascending rails. For example, y=10 on a slope gives 10.5625.
                Vehicle entity = Vehicle.create(world, pos.getX() + 0.5, pos.getY() + 0.0625 + offset, pos.getZ() + 0.5, this.spawnType);

                if (stack.hasDisplayName())
                    entity.setCustomName(stack.getDisplayName());

                world.spawnEntityInWorld(entity);
            }

            stack.count -= 1;
            return true;
        }
    }

    static Entity.DriveState getSpawnType(EntitySpawnerBlock block) {
        return block.spawnType;
    }
}
