package flashy;

import java.util.Random;

/**
 * A lake of the liquid. The project gives no shape or size for its basin, so none is made: the
 * call places nothing.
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
		return false;
	}
}
