/*
 * A randomly ticking block that drops four of the default item. When ticked with Flags.isRemote()
 * true, it melts into those drops under light above 11.
 */
package flashy;

import java.util.Random;

public class SimpleBlock extends Block {

    @Override
    public int quantityDropped(Random r)
    {
        return 4;
    }

    @Override
    public void updateTick(World world, Vector32 pos, BindingState state, Random random) {
        if (Flags.isRemote() && world.getLightFor(BlockProperties.LIGHT_LEVEL, pos) > 11) {
            this.dropBlockAsItem(world, pos, world.getBlockState(pos), 0);
            world.removeBlock(pos);
        }
    }

    @Override
    public ItemStack getItemDropped(BindingState state, Random random, int modifier) {
        return Items.DEFAULT_DROP;
    }

    protected SimpleBlock() {
        super(BlockState2.STATE_34);
        // Random ticking is what delivers updateTick calls to this block.
        this.setTickRandomly(true);
        this.setMaterial(Kind.ALPHA);
    }
}
