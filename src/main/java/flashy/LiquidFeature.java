package flashy;

import java.util.Random;

/**
 * A spring: the liquid is set at the position when stone lies above and below it, three of its four
 * sides are stone and exactly one side is open air.
 */
public class LiquidFeature extends TickAction {
	private final Block liquid;

	public LiquidFeature(Block liquid) {
		this.liquid = liquid;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		if (world.getBlockState(pos.up()).getType() != Blocks.STONE || world.getBlockState(pos.down()).getType() != Blocks.STONE) {
			return false;
		}
		if (!world.isAirBlock(pos) && world.getBlockState(pos).getType() != Blocks.STONE) {
			return false;
		}
		int stone = 0;
		int air = 0;
		Vector32[] sides = {pos.offset(-1, 0, 0), pos.offset(1, 0, 0), pos.offset(0, 0, -1), pos.offset(0, 0, 1)};
		for (Vector32 side : sides) {
			if (world.getBlockState(side).getType() == Blocks.STONE) {
				++stone;
			} else if (world.isAirBlock(side)) {
				++air;
			}
		}
		if (stone == 3 && air == 1) {
			world.setBlockState(pos, this.liquid.getDefaultState(), 2);
		}
		return true;
	}
}
