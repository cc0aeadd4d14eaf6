/*
 * Makes 64 random tries around a position and places the patch plant, with the target state set
 * through setTarget, on each air spot the plant accepts. It reports whether any placement
 * happened. Until setTarget is called the target is null.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomPatchFeature extends TickAction {
	private static final long seed = CachedNode.combine(0x73843c5528b8712eL ^ 0xcfb590cc01823c11L, 0x5072145eb3104d9eL ^ 0x8f827064db7f7d37L, MethodHandles.lookup().lookupClass()).findNext(0xb89565fb61d1256cL ^ 0xb895fca9cb9adffbL);

	private ToggleState target;

	public static boolean assertionsDisabled;

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		long key = seed ^ (0x500f3e5d9446f36dL ^ 0x500f7dfbf6edc334L);
		boolean aflag = false;
		boolean skip = Flags.skipChecks();
		for (int i = 0; i < 64; ++i) {
			Vector32 pos1 = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			boolean flag = world.isAir(pos1);
			// in skip mode only the last air check decides the result and nothing is placed
			if (skip) {
				aflag = flag;
				continue;
			}
			if (flag) {
				if (assertionsDisabled) {
					throw null;
				}
				// The height limit here is below 254, one lower than in the single-block patch.
				if ((!world.dimension.isCapped() || pos1.getY() < 254) && Blocks.patchPlant.canPlaceAt(world, pos1)) {
					Blocks.patchPlant.setState(world, pos1, this.target, 2);
					aflag = true;
				}
			}
		}
		// True once any placement succeeded, and false if all 64 tries failed.
		return aflag;
	}

	public void setTarget(ToggleState target) {
		this.target = target;
	}
}
