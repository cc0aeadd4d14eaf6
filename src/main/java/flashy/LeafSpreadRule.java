/*
 * Extends TickAction with a tick that, when Flags reports checks enabled, walks pos downward past
 * replaceable blocks above a height floor and carries on only if it lands on Blocks.TARGET_BLOCK.
 * It then picks a random reach from radius and rewrites every stone, target or alt block inside a
 * circle of that reach, over a band of step layers above and below the landing height, to the
 * default state of the state field. All reads and writes go through the World passed in.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class LeafSpreadRule extends TickAction {

	private int radius;
	public static boolean assertionsDisabled;
	/**
	 * The block written by tick; no constructor changes it, so it stays Blocks.DEFAULT_BLOCK.
	 */
	private Block state = Blocks.DEFAULT_BLOCK;
	private static final long key = CachedNode.combine(0xeaab54aee82e904bL ^ 0xa2dee919fe8b5ed6L, 0x6180421aa8263a1fL ^ 0xb47397af68e5e0d9L,
			MethodHandles.lookup().lookupClass()).findNext(0x10bf423c95d61912L ^ 0x10bf1e440ccc217dL);

	public LeafSpreadRule(int radius) {
		this.radius = radius;
	}

	// sinks through replaceable blocks, then replaces matching blocks in a disc around the target block
	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		boolean checks = Flags.isChecksEnabled();
		if (checks) {
			while (world.isReplaceable(pos) && pos.getY() > (int) ((long) -269680086 ^ -269680088)) {
				pos = pos.down();
				if (assertionsDisabled) {
					throw null;
				}
			}

			if (world.getBlockState(pos).getType() != Blocks.TARGET_BLOCK) {
				return (int) ((long) -211107903 ^ -211107903) != 0;
			}
		}
		// reach is radius minus one constant plus another; Random.nextInt throws
		// IllegalArgumentException unless its bound is positive, so radius must exceed the
		// subtracted constant.
		int reach = random.nextInt(radius - (int) ((long) -326639451 ^ -326639449))
				+ (int) ((long) 836778476 ^ 836778478);
		int step = (int) ((long) 1493524879 ^ 1493524878);
		for (int x = pos.getX() - reach; checks ? x <= pos.getX() + reach : true; x++) {
			for (int z = pos.getZ() - reach; checks ? z <= pos.getZ() + reach : true; z++) {
				int dx = x - pos.getX();
				int dz = z - pos.getZ();
				// Comparing squared distances trims the square loop to a disc without a square
				// root.
				if (checks ? dx * dx + dz * dz <= reach * reach : true) {
					for (int y = pos.getY() - step; checks ? y <= pos.getY() + step : true; y++) {
						Vector32 target = new Vector32(x, y, z);
						Block block = world.getBlockState(target).getType();
						if (checks
								? block == Blocks.STONE
										|| block == Blocks.TARGET_BLOCK
										|| block == Blocks.ALT_BLOCK
								: true) {
							world.setBlockState(target, state.getDefaultState(), (int) ((long) -1133530198 ^ -1133530200));
						}
					}
				}
			}
		}
		return (int) ((long) 1219471861 ^ 1219471860) != 0;
	}

}
