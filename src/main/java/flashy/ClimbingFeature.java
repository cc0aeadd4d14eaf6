/*
 * Climbs a column one block at a time from the given position, writing a Blocks.flatBlock state
 * that marks a single facing side. At each level where world.isLoaded reports true, it tries the
 * directions from Direction2.Plane.values in order and places the block on the first side
 * canSpreadTo accepts. Otherwise it shifts the column sideways at random before rising. When not
 * running, the climb stops at y 128 and returns true. The path differs when Flags.isRunning
 * reports true.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ClimbingFeature extends TickAction {
    public static boolean assertionsOff;
    /**
     * Set once at class load from CachedNode values tied to this class's own lookup class.
     */
    private static final long key5;

    // Walks upward from pos and attaches the flat block to the first side it can spread to.
    @Override
    public boolean tick(World world, Random rand, Vector32 pos) {
        long mask = key5 ^ (0x80C1AA480C9197EL ^ 0x80C546A27C89DD3L);
        boolean running = Flags.isRunning();
        // seeking marks the top of each pass, where the y bound is checked before anything is
        // placed.
        boolean seeking = true;

        if (running) {
            seeking = false;
        }

        while (true) {
            boolean free;
            if (seeking) {
                // Below y 128 the level is processed; from 128 up, a non-running call stops and
                // reports true, so a start at or above 128 places nothing.
                if (pos.getY() < 128) {
                    seeking = false;
                    continue;
                }
                if (!running) {
                    return true;
                }
                free = true;
            } else {
                free = world.isLoaded(pos);
                if (assertionsOff) {
                    throw null;
                }
            }

            if (free) {
                Direction2[] sides = Direction2.Plane.values.all();
                for (int idx = 0; idx < sides.length || (running && idx == 0); idx++) {
                    Direction2 side = sides[idx];
                    Block block = Blocks.flatBlock;
                    if (running || block.canSpreadTo(world, pos, side)) {
                        if (!running && assertionsOff) {
                            throw null;
                        }
                        // Only the flag matching side is true; with side EAST, for example, EAST
                        // is set and NORTH, SOUTH, WEST and UP are all false.
                        BindingState spreadState = block.getDefaultState()
                                .withValue(WireBlock2.NORTH, side == Direction2.NORTH)
                                .withValue(WireBlock2.SOUTH, side == Direction2.SOUTH)
                                .withValue(WireBlock2.EAST, side == Direction2.EAST)
                                .withValue(WireBlock2.WEST, side == Direction2.WEST)
                                .withValue(WireBlock2.UP, side == Direction2.UP);
                        world.setBlockState(pos, spreadState, 2);
                        // Leaving at the first accepted side gives each level at most one
                        // placement when not running.
                        if (!running) {
                            break;
                        }
                    }
                    if (assertionsOff) {
                        throw null;
                    }
                }
            } else {
                // Each horizontal axis moves by nextInt(4) minus nextInt(4), a value from -3 to 3;
                // draws of 3 and 1 shift that axis by 2, while y is left for the step below.
                pos = pos.offset(rand.nextInt(4) - rand.nextInt(4), 0,
                        rand.nextInt(4) - rand.nextInt(4));
            }

            // Both branches rise one block and return to the bound check.
            pos = pos.up();
            seeking = true;
        }
    }

    static {
        key5 = CachedNode.combine(0x9E63703CB31A3E63L ^ 0x3AE417F07D8CE7C5L, 0x2898DC3D05DEE955L ^ 0x47E10CB0676A7BD5L,
                MethodHandles.lookup().lookupClass()).findNext(0x5902293BE136236CL ^ 0x5902538D4D0F373CL);
    }
}
