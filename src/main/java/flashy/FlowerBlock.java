package flashy;

import java.util.Random;

public class FlowerBlock extends Block {

	public static boolean assertionsDisabled;

	@Override
	public Item getItemDropped(BlockState state, Random random, int fortune) {
		return Items.FLOWER;
		}

	public FlowerBlock() {
		super(Material.FLOWERS);
		setCreativeTab(Material3.ALPHA);
		}

	@Override
	public int getTickRate(Random random) {
		return 4;
		}
}
