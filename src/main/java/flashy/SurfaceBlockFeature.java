/*
 * Outside skip mode, places the surface block's default state on random spots near a position,
 * each of which must be air directly above the support block.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SurfaceBlockFeature extends TickAction {
	public static boolean assertionsDisabled;

	private static final long seed = CachedNode.combine(0xa025467437b7853cL ^ 0xe0c1f988898e9cc9L, 0x15f1e42d7dc0b8e5L ^ 0x7095a6351ef34680L, MethodHandles.lookup().lookupClass()).findNext(0x7897b7c40300e338L ^ 0x78972df9794decd5L);

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		long key = seed ^ (0x9f62033ae6ea921fL ^ 0x9f622d676abdc069L);
		boolean skip = Flags.skipChecks();
		for (int i = 0; i < 64; ++i) {
			Vector32 pos1 = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
			// in skip mode the block is placed without any checks
			if (skip) {
				world.setState(pos1, Blocks.surfaceBlock.defaultState(), 2);
				continue;
			}
			if (world.isAir(pos1)) {
				Vector32 pos2 = pos1.down();
				if (assertionsDisabled) {
					throw null;
				}
				// Only the type of the block beneath is compared, so any state of the support
				// block qualifies.
				if (world.stateAt(pos2).getType() == Blocks.supportBlock) {
					world.setState(pos1, Blocks.surfaceBlock.defaultState(), 2);
				}
			}
		}
		// Returns true whether or not anything was placed.
		return true;
	}
}
