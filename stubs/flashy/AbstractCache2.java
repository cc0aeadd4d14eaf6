// Stand-in for the host game's item that places a block: the block it stands for.
package flashy;

public class AbstractCache2 extends ItemStack {
    protected final Block block;

    public AbstractCache2(Block block) {
        this.block = block;
        ItemStack.registerBlockItem(block, this);
    }

    /** A block item whose stacks may carry the block's variant in their damage. */
    public AbstractCache2(Block block, boolean hasSubtypes) {
        this(block);
        this.setHasSubtypes(hasSubtypes);
    }

    public Block getBlock() {
        return this.block;
    }

    /** Whether the block may be placed on that side: no placement rules in the stand-in, so it may. */
    public boolean canPlaceBlockOnSide(World world, Vector32 pos, Direction2 side, Player2 player, ItemStack2 stack) {
        return true;
    }

    /** Whether the stack carries saved block-entity data for the block it places. */
    public static boolean isPlaceable(World world, Player2 player, Vector32 pos, ItemStack2 stack) {
        return stack.hasTag() && stack.getTag().hasKey("tileEntity");
    }
}
