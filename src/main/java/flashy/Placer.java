package flashy;

import java.util.Random;

/**
 * A lake: a round basin sunk into the ground under the position, its lower half filled with the
 * liquid and its upper half left open; nothing is made where the basin would reach air below or
 * meet another liquid.
 */
public class Placer extends TickAction {
	private final Block liquid;

	public Placer(Block liquid) {
		this.liquid = liquid;
	}

	public boolean generate(World world, Random random, Vector32 pos) {
		return this.tick(world, random, pos);
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		Vector32 centre = pos;
		while (centre.getY() > 5 && world.isAirBlock(centre)) {
			centre = centre.down();
		}
		if (centre.getY() <= 4) {
			return false;
		}
		centre = centre.offset(0, -2, 0);
		int radius = 3 + random.nextInt(3);
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dz = -radius; dz <= radius; ++dz) {
				for (int dy = -2; dy <= 2; ++dy) {
					if (dx * dx + dz * dz + dy * dy * 4 > radius * radius) {
						continue;
					}
					Vector32 at = centre.offset(dx, dy, dz);
					BindingState state = world.getBlockState(at);
					if (dy < 0 && world.isAirBlock(at.down()) || state.getType().getMaterial() instanceof BlockStateLiquid && state.getType() != this.liquid) {
						return false;
					}
				}
			}
		}
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dz = -radius; dz <= radius; ++dz) {
				for (int dy = -2; dy <= 2; ++dy) {
					if (dx * dx + dz * dz + dy * dy * 4 <= radius * radius) {
						world.setBlockState(centre.offset(dx, dy, dz), dy < 0 ? this.liquid.getDefaultState() : Blocks.AIR.getDefaultState(), 2);
					}
				}
			}
		}
		return true;
	}
}
