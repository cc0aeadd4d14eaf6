/*
 * Places a block state at random points around an origin for a fixed number of attempts. Each
 * attempt picks a target, requires level.isOccupied to be true, then runs a height check only when
 * level.provider.isFull() is true, and finally requires the BlockSupportDependent's checkSupport
 * before calling setBlock with that dependent's state. When Flags.isRemote() is true every attempt
 * still runs but breaks out before any placement. tick returns the same boolean constant on every
 * call.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterFeature extends TickAction {
	public static boolean assertionsDisabled;
	private static final long saltKey = CachedNode.combine(0x24d663d60efa53aal ^ 0x68b37061693ac481l, 0x562f7bc67682a7e4l ^ 0x5f64b984a904fcd8l, MethodHandles.lookup().lookupClass()).findNext(0x164f158e176de024L ^ 0x164f711350883b0cL);
	/**
	 * Supplies both the support check and the state placed.
	 */
	private BlockSupportDependent world;
	public ScatterFeature(BlockSupportDependent world) {
		super();
		this.world = world;
	}
	@Override public boolean tick(World level, Random random, Vector32 origin) {
		long key = ScatterFeature.saltKey ^ 0xc869e06a95b0d6dl ^ 0xc86c548cb631027l;
		boolean remote = Flags.isRemote();
		int attempt = 158319092 ^ 158319092;
		boolean skip = remote;
		int checkBound = skip ? 0 : 1;
		while (true) {
			// Runs before every attempt except the first, ending the loop once attempt reaches the
			// bound.
			if (checkBound != 0) {
				if (attempt >= (1006624913 ^ 1006624977)) {
					return (-45231385 ^ -45231386) != 0;
				}
				checkBound = 0;
				continue;
			}
			// Each axis offset is the difference of two uniform ints, so it is symmetric around
			// zero and most likely zero.
			Vector32 target = origin.offset(random.nextInt(-1245863259 ^ -1245863251) - random.nextInt(-1842792229 ^ -1842792237), random.nextInt(1762446090 ^ 1762446094) - random.nextInt(-404610075 ^ -404610079), random.nextInt(-53858691 ^ -53858699) - random.nextInt(-1899883146 ^ -1899883138));
			boolean condition = level.isOccupied(target);
			placement: {
				if (!skip) {
					try {
						// A target for which isOccupied returns false is skipped without further
						// checks.
						if (!condition) {
							break placement;
						}
						condition = level.provider.isFull();
					}
					catch (FlashyException e) {
						throw ScatterFeature.unwrap(e);
					}
					if (ScatterFeature.assertionsDisabled) {
						throw null;
					}
				}
				supportChecked: {
					heightChecked: {
						if (skip) {
							break supportChecked;
						}
						// When isFull returned false the height limit is not applied and the
						// attempt goes straight to the support check.
						if (!condition) {
							break heightChecked;
						}
						if (ScatterFeature.assertionsDisabled) {
							throw null;
						}
						int height = target.getY();
						if (skip) {
							break supportChecked;
						}
						if (ScatterFeature.assertionsDisabled) {
							throw null;
						}
						// Targets at or above the height limit are skipped.
						if (height >= (51751960 ^ 51752167)) {
							break placement;
						}
						if (ScatterFeature.assertionsDisabled) {
							throw null;
						}
					}
					condition = this.world.checkSupport(level, target, this.world.getState());
					if (ScatterFeature.assertionsDisabled) {
						throw null;
					}
				}
				// Placement needs both a non-remote call and a passing support check.
				if (skip || !condition) {
					break placement;
				}
				if (ScatterFeature.assertionsDisabled) {
					throw null;
				}
				level.setBlock(target, this.world.getState(), 1049251140 ^ 1049251142);
				if (ScatterFeature.assertionsDisabled) {
					throw null;
				}
			}
			// Every attempt counts, whether or not a block was placed.
			++attempt;
			checkBound = 1;
		}
	}
	private static FlashyException unwrap(FlashyException exception) {
		return exception;
	}
}
