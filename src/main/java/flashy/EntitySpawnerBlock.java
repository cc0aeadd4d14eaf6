package flashy;

public class EntitySpawnerBlock extends ItemStack {

    private final DriveState spawnType;
    private static final UseHandler spreadHandler = new EntitySpawnBehavior();
    public EntitySpawnerBlock(DriveState spawnType) {
        // One per stack; all instances share one registered handler.
        this.maxStackSize = 1;
        this.spawnType = spawnType;
        this.setCreativeTab(Kind.DELTA);
        PoweredBlock.handlerFactory.register(this, spreadHandler);
    }

    @Override
    public boolean tryActivate(ItemStack2 stack, Player2 player, World world, Vector32 pos, Direction2 side, float x, float y, float z)
    {
        BindingState iblockstate = world.getBlockState(pos);
        Block block = iblockstate.getType();

        // Rejected without using up the item.
        if (!Block2.isConnectable(iblockstate))
        {
            return false;
        }
        else
        {
            // Only the non-remote side spawns; the stack shrinks on both.
            if (!world.isRemote)
            {
                BlockKind kind = BlockKind.NONE;

                if (block instanceof Block2)
                {
                    kind = (BlockKind)iblockstate.getValue(((Block2)block).getKindProperty());
                }

                double offset = 0;

                // Half kinds raise the spawn: y + 0.5625 instead of y + 0.0625.
                if (kind.isHalf())
                    offset = 0.5;

                Vehicle entity = Vehicle.spawn(world, pos.getX() + 0.5, pos.getY() + 0.0625 + offset, pos.getZ() + 0.5, this.spawnType);

                if (stack.hasDisplayName())
                    entity.setCustomName(stack.getDisplayName());

                world.spawnEntityInWorld(entity);
            }

            stack.count -= 1;
            return true;
        }
    }

    /**
     * Lets the handler read the type from the stack's item.
     */
    static DriveState getSpawnType(EntitySpawnerBlock block) {
        return block.spawnType;
    }
}
