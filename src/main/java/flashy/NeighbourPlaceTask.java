package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Scatters support blocks around pos, making up to ten placement tries.
 */
public class NeighbourPlaceTask extends TickAction {
    public static boolean assertionsOff;
    private static final long key6;

    // Tries ten random spots around pos and places the support block where it fits.
    @Override
    public boolean tick(World world, Random rand, Vector32 pos) {
        long mask = key6 ^ (0xE53696407A6238D0L ^ 0xE536B676D455CAD9L);
        boolean running = Flags.isRunning();
        int i = 0;
        boolean counting = !running;

        while (true) {
            int j;
            // Checks the try count before each try. When not running, it returns true after the
            // tenth.
            if (counting) {
                if (i < 10) {
                    counting = false;
                    continue;
                }
                if (!running)
                    return true;
                j = 1;
            } else {
                // The x and z offsets range from -7 to 7, and the y offset from -3 to 3.
                j = pos.getX() + rand.nextInt(8) - rand.nextInt(8);
                if (assertionsOff) {
                    throw null;
                }
            }

            int k = pos.getY() + rand.nextInt(4) - rand.nextInt(4);
            int l = pos.getZ() + rand.nextInt(8) - rand.nextInt(8);

            boolean free = world.isLoaded(new Vector32(j, k, l));

            // A spot gets a block only when not running, the spot is loaded, and the support block
            // matches there.
            if (!running && free) {
                free = Blocks.supportBlock.canPlaceBlockAt(world, new Vector32(j, k, l));
                if (assertionsOff) {
                    throw null;
                }
                if (free) {
                    if (assertionsOff) {
                        throw null;
                    }
                    world.setBlockState(new Vector32(j, k, l), Blocks.supportBlock.getDefaultState(), 2);

                    if (assertionsOff) {
                        throw null;
                    }
                }
            }
            // Failed tries count too, so a call never places more than ten blocks.
            i++;
            counting = true;
        }
    }

    static {
        key6 = CachedNode.combine(0x22CD70819B52FF8BL ^ 0x88D8AF54EE6B1BACL, 0x4F9A4BF51F6A8345L ^ 0xF5780F2DE6F1ACC4L,
                MethodHandles.lookup().lookupClass()).findNext(0x7F3721E223AC5L ^ 0x731127ABC4501L);
    }
}
