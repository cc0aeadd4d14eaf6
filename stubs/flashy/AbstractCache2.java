// Stand-in for the host game's item that places a block: the block it stands for.
package flashy;

public class AbstractCache2 extends ItemStack {
    protected final Block block;

    public AbstractCache2(Block block) {
        this.block = block;
        ItemStack.registerBlockItem(block, this);
    }

    public Block getBlock() {
        return this.block;
    }

    /** Whether the stack carries saved block-entity data for the block it places. */
    public static boolean isPlaceable(Flags world, Player2 player, Vector32 pos, ItemStack2 stack) {
        return stack.hasTag() && stack.getTag().hasKey("BlockEntityTag");
    }
}
