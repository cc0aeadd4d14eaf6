/*
 * A plain block on STATE_6 in creative tab ALPHA that drops Items.FLOWER and reports a tick rate
 * of 4.
 */
package flashy;

import java.util.Random;

public class FlowerBlock extends Block {

	public static boolean assertionsDisabled;

	@Override
	public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
		return Items.FLOWER;
		}

	public FlowerBlock() {
		super(BlockState2.STATE_6);
		setCreativeTab(Kind.ALPHA);
		}

	@Override
	public int getTickRate(Random random) {
		return 4;
		}
}
