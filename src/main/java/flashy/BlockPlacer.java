/*
 * Places the configured block when the item is used on a world cell. It chooses the target cell:
 * the clicked cell stays the target if it is replaceable, and also when it is a layered block with
 * fewer than one layer. Otherwise the target moves across the clicked face. It then checks edit
 * permission, stack count and the world's placement rule before it writes the placement state,
 * runs the placed-block callbacks, plays the place sound and consumes one item. When
 * Flags.skipChecks() is set it only reports whether canPlace allows the clicked cell, and changes
 * nothing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockPlacer extends ItemStack
{
    /**
     * Block this item places, fixed at construction.
     */
    private Block block;
    private static final long lookupKey = CachedNode.of(0x3717c967655cea3dL ^ 0x42531468bfab0c6dL,
            0xab99890e61e65168L ^ 0xa01a2d58a4064b41L, MethodHandles.lookup().lookupClass())
            .resolve(0xcafa4bd509e2363cL ^ 0xcafa94db9182c884L);

    @Override
    public boolean useOnBlock(ItemStack2 itemStack, Player2 player, World world, Vector32 position, Direction2 face, float hitX, float hitY, float hitZ)
    {
        boolean bypass = Flags.skipChecks();
        BindingState current = world.getState(position);
        Block type = current.getType();
        if (!bypass && type == Blocks.LAYERED && (Integer) current.getValue(CountedBlock.LAYERS) < 1)
        {
            // a layered block without layers is placed into directly, facing up
            face = Direction2.UP;
        }
        else if (!type.isReplaceable(world, position) && !bypass)
        {
            // A non-replaceable clicked block means the new block goes into the neighbouring cell
            // on the clicked side, not into the clicked cell.
            position = position.stepBy(face);
        }
        if (!bypass && !player.canEdit(position, face, itemStack))
        {
            return false;
        }
        if (!bypass && itemStack.count == 0)
        {
            return false;
        }
        // Evaluated in both modes, so the bypass path returns exactly this answer for the
        // unshifted position.
        boolean placeable = world.canPlace(block, position, false, face, null, itemStack);
        if (bypass)
        {
            return placeable;
        }
        if (!placeable)
        {
            return false;
        }
        BindingState metadata = block.getPlacementState(world, position, face, hitX, hitY, hitZ, 0, player);
        // If the world refuses the write, the method returns before any callback runs, so no sound
        // plays and no item is used.
        boolean stored = world.setState(position, metadata, 3);
        if (!stored)
        {
            return false;
        }
        // The state is read back because the stored type can differ from block. Callbacks run only
        // when the block really landed.
        BindingState result = world.getState(position);
        if (result.getType() == block)
        {
            AbstractCache2.isPlaceable(world, player, position, itemStack);
            result.getType().onEntityPlaced(world, position, result, player, itemStack);
        }
        // Sound is centred in the cell, with volume averaged toward 1 and pitch at 80 percent. For
        // example, volume 0.6 gives 0.8 and pitch 1.0 gives 0.8.
        world.playSound(position.getX() + 0.5F, position.getY() + 0.5F, position.getZ() + 0.5F, block.sound.getPlaceSound(), (block.sound.getVolume() + 1.0F) / 2.0F, block.sound.getPitch() * 0.8F);
        itemStack.count -= 1;
        // The constant expression sums to 501, which is nonzero, so a completed placement returns
        // true.
        return 3526 + 25133 - 8103 - 20055 != 0;
    }
    
    public BlockPlacer(Block block)
    {
        this.block = block;
    }
}
