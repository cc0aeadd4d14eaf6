package flashy;

import java.util.Random;

/** Dead bushes: from the position down to the first solid block, four tries around it to set a bush where it can stand. */
public class DeadBushFeature extends TickAction {
	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		Vector32 ground = pos;
		while (ground.getY() > 0 && (world.isAirBlock(ground) || world.getBlockState(ground).getType() == Blocks.LEAVES)) {
			ground = ground.down();
		}
		for (int i = 0; i < 4; ++i) {
			Vector32 at = ground.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			if (world.isAirBlock(at) && Blocks.DEADBUSH.canPlaceBlockAt(world, at)) {
				world.setBlockState(at, Blocks.DEADBUSH.getDefaultState(), 2);
			}
		}
		return true;
	}
}
