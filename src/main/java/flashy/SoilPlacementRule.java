/*
 * Implements a TickAction tick that, with Flags checks enabled, rejects pos unless the blocks
 * above and below are air and pos itself is air or has material STATE_26. It then counts the air
 * blocks among the four horizontal neighbours and, separately, the replaceable ones, and compares
 * each count to its own fixed required value. Only when both counts match does it set pos to the
 * default state of the block given to the constructor and then call world.placeBlock with that
 * block.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * 
 * Places the block where there is air above and below, exactly three air neighbours and one replaceable neighbour.
 *
 */
public class SoilPlacementRule extends TickAction {

	public static boolean assertionsDisabled;

	private Block state;

	private static final long decodeKey = CachedNode
			.combine(0x18c7f56e446b5b1eL ^ 0xb74a8fbfe97127e6L, 0xf75eeec5257339fL ^ 0xaf9b1b017aa76527L,
					MethodHandles.lookup().lookupClass())
			.findNext(0x2ca2b00ff562254aL ^ 0x2ca262db468a037bL);

	public SoilPlacementRule(Block block) {
		this.state = block;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		boolean checks = Flags.isChecksEnabled();
		if (checks) {
			if (world.getBlockState(pos.up()).getType() != Blocks.AIR) {
				return (int) ((long) -1075548437 ^ -1075548437) != 0;
			}
		}

		if (checks) {
			if (world.getBlockState(pos.down()).getType() != Blocks.AIR) {
				return (int) ((long) 1129078951 ^ 1129078951) != 0;
			}
		}

		if (checks) {
			// pos passes if its material is STATE_26 or, failing that, if it is air; any other
			// block ends the tick before anything is written.
			if (world.getBlockState(pos).getType().getMaterial() != BlockState2.STATE_26) {
				if (checks ? world.getBlockState(pos).getType() != Blocks.AIR : true) {
					return (int) ((long) 319428847 ^ 319428847) != 0;
				}
			}
		}

		int added = (int) ((long) 257181109 ^ 257181109);
		if (checks ? world.getBlockState(pos.east()).getType() == Blocks.AIR : true) {
			added += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.getBlockState(pos.west()).getType() == Blocks.AIR : true) {
			added += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.getBlockState(pos.north()).getType() == Blocks.AIR : true) {
			added += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.getBlockState(pos.south()).getType() == Blocks.AIR : true) {
			added += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		// A second tally over the same four neighbours, this time using World.isReplaceable
		// instead of a comparison with air; the two counts are checked independently below.
		int replaceableCount = (int) ((long) 392431332 ^ 392431332);
		if (checks ? world.isReplaceable(pos.east()) : true) {
			replaceableCount += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.isReplaceable(pos.west()) : true) {
			replaceableCount += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.isReplaceable(pos.north()) : true) {
			replaceableCount += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		if (checks ? world.isReplaceable(pos.south()) : true) {
			replaceableCount += 1;
			if (assertionsDisabled) {
				throw null;
			}
		}

		// Each tally must equal its own required total; a mismatch in either one returns before
		// the world is changed.
		if (checks ? added != (int) ((long) 425328995 ^ 425328992) : true) {
			return (int) ((long) 1804101775 ^ 1804101774) != 0;
		}

		if (checks ? replaceableCount != (int) ((long) -1659251477 ^ -1659251478) : true) {
			return (int) ((long) 1804101775 ^ 1804101774) != 0;
		}

		// setBlockState runs before placeBlock, so by the time placeBlock is called the world
		// already holds the new block at pos.
		world.setBlockState(pos, state.getDefaultState(), (int) ((long) -926315975 ^ -926315973));
		world.placeBlock(state, pos, random);

		return (int) ((long) 1804101775 ^ 1804101774) != 0;
	}

}
