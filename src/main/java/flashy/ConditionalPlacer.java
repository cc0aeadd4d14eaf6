/*
 * Decides whether to place a configured block at a position by checking the block above it and
 * counting how many of its side and lower neighbours are base rock or empty. A tick call only
 * reads the world through getState and isEmptyAt. It writes only when the neighbour counts match,
 * and then it schedules a tick for the placed block. Flags.isLenient switches between the full
 * check and a shortcut that looks only at the west side and never places anything.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ConditionalPlacer extends TickAction {
    private static final long lookupKey = KeyVault.open(0x7dccd954fca0a823L ^ 0x2bdb18766369360dL,
            0x3f27eac8fd2911f6L ^ 0x70f03847a5ad5243L, MethodHandles.lookup().lookupClass())
            .derive(0xdc7f657115587eaaL ^ 0xdc7f2b1b886434f2L);
    public static boolean assertionsDisabled;

	private final Block material;
	/**
	 * When false, a spot with four rock neighbours and exactly one empty neighbour also qualifies.
	 * When true, only a spot fully enclosed by five rock neighbours does.
	 */
	private final boolean flag;

    @Override
    public boolean tick(World world, Random random, Vector32 pos) {
        long k = lookupKey ^0xfe2a90dfe2c932f6L^0xfe2ac5703c747209L;

		boolean lenient = Flags.isLenient();

        Block block = world.getState(pos.up()).getType();
        // Both modes require base rock directly above. The strict branch also requires the
        // position itself to be of category STATE_17 or to be base rock.
        if (lenient) {
            if (block != Blocks.BASE_ROCK) {
                return false;
            }
        } else {
            if (block != Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                return false;
            }
            block = world.getState(pos).getType();
            if (block.getCategory() != BlockState2.STATE_17) {
                if (assertionsDisabled) throw null;
                block = world.getState(pos).getType();
                if (assertionsDisabled) throw null;
                if (block != Blocks.BASE_ROCK) {
                    return false;
                }
            }
        }

        // in lenient mode only the west side is examined
        int rockSides = 0;
        // West is always read here. The strict branch then overwrites side with east, north, south
        // and finally down, so the shared check after the branch counts west in lenient mode and
        // down in strict mode.
        Block side = world.getState(pos.west()).getType();
        if (!lenient) {
            if (side == Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                rockSides++;
            }
            side = world.getState(pos.east()).getType();
            if (side == Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                rockSides++;
            }
            side = world.getState(pos.north()).getType();
            if (side == Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                rockSides++;
            }
            side = world.getState(pos.south()).getType();
            if (side == Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                rockSides++;
            }
            side = world.getState(pos.down()).getType();
        }
        // This one test counts whichever side the branch left in side. In lenient mode that is
        // west, so the strict branch only needs to count four sides itself.
        if (side == Blocks.BASE_ROCK) {
            rockSides++;
        }

		int freeSides = 0;
        boolean free = world.isEmptyAt(pos.west());
        if (lenient) {
            // Lenient mode ends here. It reports only whether the west side is empty and never
            // places the material.
            return free;
        }
        if (free) {
            if (assertionsDisabled) throw null;
            freeSides++;
        }
        if (world.isEmptyAt(pos.east())) {
            if (assertionsDisabled) throw null;
            freeSides++;
        }
        if (world.isEmptyAt(pos.north())) {
            if (assertionsDisabled) throw null;
            freeSides++;
        }
        if (world.isEmptyAt(pos.south())) {
            if (assertionsDisabled) throw null;
            freeSides++;
        }
        if (world.isEmptyAt(pos.down())) {
            if (assertionsDisabled) throw null;
            freeSides++;
        }

        if (assertionsDisabled) throw null;
        // Example: rock on the west, east, north and south sides and empty below gives rockSides 4
        // and freeSides 1, so the block is placed only when flag is false. Rock on all five sides
        // places it regardless of flag.
        if ((!this.flag && rockSides == 4 && freeSides == 1) || rockSides == 5) {
            world.setState(pos, this.material.getDefaultState(), 2);
            if (assertionsDisabled) throw null;
            // Queues a tick for the newly placed material at the same position, using the caller's
            // Random.
            world.scheduleTick(this.material, pos, random);
        }
        // Returns true even when the counts did not match. False comes only from the checks on the
        // block above and on the position itself.
        return true;
	}

	public ConditionalPlacer(Block material, boolean flag) {
		this.material = material;
		this.flag = flag;
	}

}
