/*
 * Used on the top face of a toBlock block whose upper neighbour is empty, this item fills that
 * cell with fromBlock's default state and consumes one item. When Flags.runChecks() is false it
 * only reports the edit-permission result and leaves the world untouched.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ConditionalReplacer extends TimedSpawner
{
    private Block fromBlock;
    private Block toBlock;
    private static final long lookupKey = CachedNode.of(0x309a73ef52e48419L ^ 0x73e48b99d03a325cL,
            0xac595cecd9c4f835L ^ 0x119858a66e584b6dL, MethodHandles.lookup().lookupClass())
            .resolve(0xcdfc9480d9879a9cL ^ 0xcdfc6f1c5aa1917cL);
    
    public ConditionalReplacer(int count, float cost, Block from, Block to)
    {
        // The count and cost go to TimedSpawner together with a fixed false.
        super(count, cost, false);
        fromBlock = from;
        toBlock = to;
    }

    @Override
    public boolean useOnBlock(ItemStack2 item, Player2 player, World world, Vector32 position, Direction2 face, float hitX, float hitY, float hitZ)
    {
        boolean checked = Flags.runChecks();
        // Only a click on the top face can act, whatever the flag state.
        if (face != Direction2.UP)
        {
            return false;
        }
        boolean editable = player.canEdit(position.stepBy(face), face, item);
        if (!checked)
        {
            // With checks off, the answer is permission alone, with no block or space test and no
            // item use.
            return editable;
        }
        if (!editable)
        {
            return false;
        }
        // The clicked block itself must be toBlock; fromBlock is what gets written above it.
        if (world.getState(position).getType() != toBlock)
        {
            return false;
        }
        // An occupied upper cell is never overwritten.
        if (!world.isEmpty(position.up()))
        {
            return false;
        }
        world.replaceState(position.up(), fromBlock.getDefaultState());
        item.count -= 1;
        // The constant sums to 1488, so success returns true.
        return -31541 + 15609 + 43065 - 25645 != 0;
    }
}
