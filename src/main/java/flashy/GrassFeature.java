package flashy;

import java.util.Random;

/** Tall grass of one kind: from the position down to the ground, 128 tries around it where the grass can stand. */
public class GrassFeature extends TickAction {
	private final BandTitles type;

	public GrassFeature(BandTitles type) {
		this.type = type;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		Vector32 ground = pos;
		while (ground.getY() > 0 && (world.isAirBlock(ground) || world.getBlockState(ground).getType() == Blocks.LEAVES)) {
			ground = ground.down();
		}
		for (int i = 0; i < 128; ++i) {
			Vector32 at = ground.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			if (world.isAirBlock(at) && Blocks.TALLGRASS.canPlaceBlockAt(world, at)) {
				world.setBlockState(at, Blocks.TALLGRASS.getDefaultState(), 2);
			}
		}
		return true;
	}
}
