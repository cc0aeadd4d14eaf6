/*
 * Used on the top face of a targetBlock block whose upper neighbour is empty, this item puts
 * sourceBlock's default state there and consumes one item. When Flags.skipChecks() is set it only
 * returns the edit-permission result. It works like ConditionalReplacer, but it extends ItemStack
 * and uses the opposite flag test.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ReplaceBlockAction extends ItemStack
{
    private Block sourceBlock;
    private Block targetBlock;
    private static final long lookupKey = CachedNode.of(0xf5d98f80370d12adL ^ 0xac6aef9bc4a8917L,
            0x196c355f1ab6083eL ^ 0x68a182076c95a04eL, MethodHandles.lookup().lookupClass())
            .resolve(0x924c03c5ca9b1e0aL ^ 0x924c463201fa5ec4L);

    public ReplaceBlockAction(Block acceptBlock, Block replaceBlock)
    {
        sourceBlock = acceptBlock;
        targetBlock = replaceBlock;
        // Kind is fixed to LAMBDA for every instance.
        setKind(Kind.LAMBDA);
    }

    @Override
    public boolean useOnBlock(ItemStack2 item, Player2 player, World world, Vector32 position, Direction2 face, float hitX, float hitY, float hitZ)
    {
        boolean bypass = Flags.skipChecks();
        if (face != Direction2.UP)
        {
            return false;
        }
        // Permission is checked for the cell across the clicked face before the bypass decision.
        boolean editable = player.canEdit(position.stepBy(face), face, item);
        if (bypass)
        {
            return editable;
        }
        if (!editable)
        {
            return false;
        }
        // The clicked block must be targetBlock; sourceBlock is the one written above.
        if (world.getState(position).getType() != targetBlock)
        {
            return false;
        }
        // The upper cell must be empty, so nothing is ever replaced there.
        if (!world.isEmpty(position.up()))
        {
            return false;
        }
        world.replaceState(position.up(), sourceBlock.getDefaultState());
        item.count -= 1;
        // Sums to 40340, so success returns true.
        return 19910 + 45149 + 22638 - 47357 != 0;
    }
}
