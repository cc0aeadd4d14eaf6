package flashy;

import java.util.Random;

/** A pumpkin patch: 64 tries around the position to set a pumpkin on grass where the block is air. */
public class PumpkinFeature extends TickAction {
	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		for (int i = 0; i < 64; ++i) {
			Vector32 at = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			if (world.isAirBlock(at) && world.getBlockState(at.down()).getType() == Blocks.GRASS) {
				world.setBlockState(at, Blocks.PUMPKIN.getDefaultState(), 2);
			}
		}
		return true;
	}
}
