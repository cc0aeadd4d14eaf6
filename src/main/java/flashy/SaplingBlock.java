/*
 * Item that ray-traces from the player. When it hits a block the player may modify and use this
 * item against, and that block's material is STATE_16 with POWER 0, it places a default sapling in
 * the air above it.
 */
package flashy;

public class SaplingBlock extends AbstractCache2 {


    public SaplingBlock(Block block) {
        super(block, false);
    }

    @Override
    public ItemStack2 tickGrowth(ItemStack2 stack, World world, Player2 player) {
        HitResult result = rayTrace(world, player, true);
        // A miss or a non-block hit returns the stack unchanged.
        if(result == null)
            return stack;
        if(result.type != RayTraceType.BLOCK)
            return stack;
        Vector32 resultPos = result.getPos();
        if(world.isBlockModifiable(player, resultPos) && player.canUseItemAt(resultPos.stepBy(result.side), result.side, stack)) {
            Vector32 upPos = resultPos.up();
            BindingState blockState = world.getBlockState(resultPos);
            if (blockState.getType().getMaterial() == BlockState2.STATE_16) {
                Integer value = (Integer) blockState.getValue(RedstoneWireBlock2.POWER);
                // The Integer is unboxed here, and only a value of zero goes on to place the
                // sapling.
                if (value == 0)
                    if (world.isAirAt(upPos)) {
                        world.setBlockState(upPos, Blocks.sapling.getDefaultState());
                        // Creative players keep the item. The stat for this item's id is added
                        // either way.
                        if (!player.capabilities.creative)
                            --stack.count;
                        player.addStat(Action3.STATS[ItemStack.getIdFromItem(this)]);
                    }
            }

        }
        return stack;
    }

    @Override
    public int getLightOpacity(ItemStack2 stack, int meta) {
        // The stack's metadata is converted to a sapling state and back to metadata.
        return Blocks.sapling.getMetaFromState(Blocks.sapling.getStateFromMeta(stack.getMetadata()));
    }

}
