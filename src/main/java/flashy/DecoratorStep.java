package flashy;

import java.util.Random;

/**
 * An underground room: a 7 x 5 x 7 cell of cobblestone and mossy cobblestone walls around open
 * space, with a spawner in its middle. It is built only where its floor and ceiling are solid and
 * between one and five openings lead out of it at floor level.
 */
public class DecoratorStep extends TickAction {
	public boolean generate(World world, Random random, Vector32 pos) {
		return this.tick(world, random, pos);
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		int openings = 0;
		for (int dx = -3; dx <= 3; ++dx) {
			for (int dz = -3; dz <= 3; ++dz) {
				if (!world.isSolidAt(pos.offset(dx, -1, dz)) || !world.isSolidAt(pos.offset(dx, 4, dz))) {
					return false;
				}
				boolean wall = dx == -3 || dx == 3 || dz == -3 || dz == 3;
				if (wall && world.isAirBlock(pos.offset(dx, 0, dz)) && world.isAirBlock(pos.offset(dx, 1, dz))) {
					++openings;
				}
			}
		}
		if (openings < 1 || openings > 5) {
			return false;
		}
		for (int dx = -3; dx <= 3; ++dx) {
			for (int dz = -3; dz <= 3; ++dz) {
				for (int dy = -1; dy <= 4; ++dy) {
					Vector32 at = pos.offset(dx, dy, dz);
					boolean wall = dx == -3 || dx == 3 || dz == -3 || dz == 3 || dy == -1 || dy == 4;
					if (!wall) {
						world.setBlockState(at, Blocks.AIR.getDefaultState(), 2);
					} else if (world.isSolidAt(at)) {
						Block stone = dy == -1 && random.nextInt(4) != 0 ? Blocks.mossyCobblestone : Blocks.COBBLESTONE;
						world.setBlockState(at, stone.getDefaultState(), 2);
					}
				}
			}
		}
		world.setBlockState(pos, Blocks.spawner.getDefaultState(), 2);
		return true;
	}
}
