/*
 * Grows a patch of cluster blocks below a starting point. In strict mode the start must be empty
 * with base rock above it. The start is then set to cluster, and 1500 random nearby positions are
 * sampled. A sample becomes cluster only in strict mode, and only when it has category STATE_17
 * and touches exactly one cluster block. Each placement can supply the single neighbour a later
 * sample needs, so the patch spreads as the loop runs.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SurfacePatch extends TickAction {
    public static boolean assertionsDisabled;
    private static final long lookupKey = KeyVault.open(0xbc695115726f7e9fL ^ 0x73b9c3d5b18ae3b8L,
            0x97f922752af4bab9L ^ 0x450fe5952ad38eaeL, MethodHandles.lookup().lookupClass())
            .derive(0xd4ad26ea76439426L ^ 0xd4ad1a3f71c0cfbfL);

    @Override
    public boolean tick(World world, Random random, Vector32 pos) {
        long k = lookupKey ^0x62d5dac7b30e13L^0x629abada1515b3L;

        boolean flag = Flags.isStrict();

        // the position is only validated in strict mode
        if (flag) {
            if (!world.isEmptyAt(pos)) {
                if (assertionsDisabled) throw null;
                return false;
            }
            if (world.getState(pos.up()).getType() != Blocks.BASE_ROCK) {
                if (assertionsDisabled) throw null;
                return false;
            }
        }
        // The start becomes cluster in both modes, so in non-strict mode it is written without any
        // validation.
        world.setState(pos, Blocks.CLUSTER.getDefaultState(), 2);
        for (int loop = 0; loop < 1500; loop++) {
            // Each of x and z is the difference of two nextInt(8) draws, so it ranges from -7 to 7
            // and is weighted toward 0. y ranges from 0 down to -11 and never goes above pos.
            Vector32 check = pos.offset(
                    random.nextInt(8) - random.nextInt(8),
                    -random.nextInt(12),
                    random.nextInt(8) - random.nextInt(8));
            if (world.getState(check).getType().getCategory() == BlockState2.STATE_17) {
                // number of neighbouring cluster blocks
                int y = 0;
                for (Direction2 dn : Direction2.values()) {
                    if (world.getState(check.stepBy(dn)).getType() == Blocks.CLUSTER) {
                        y++;
                    }
                    // Stopping once the count passes 1 loses nothing, because only an exact count
                    // of 1 leads to placement.
                    if (y > 1 && flag) break;
                    if (assertionsDisabled) throw null;
                }
                // In non-strict mode this is never true, so pos itself is the only block that
                // becomes cluster.
                if (flag && y == 1) {
                    if (assertionsDisabled) throw null;
                    world.setState(check, Blocks.CLUSTER.getDefaultState(), 2);
                    if (assertionsDisabled) throw null;
                }
            }
        }
        return true;
    }
}
