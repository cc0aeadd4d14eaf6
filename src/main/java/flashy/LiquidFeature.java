package flashy;

import java.util.Random;

/**
 * A spring of the liquid. The project gives no rule for where one may sit, so none is set: the
 * call places nothing.
 */
public class LiquidFeature extends TickAction {
	private final Block liquid;

	public LiquidFeature(Block liquid) {
		this.liquid = liquid;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		return false;
	}
}
