/*
 * Seeds a cluster block at a position and scatters more cluster blocks into a box that extends
 * mostly below it. Strict mode first requires the position to be empty with base rock directly
 * above, and returns false otherwise. After seeding, 1500 random offsets are tested. A tested
 * block of category STATE_17 is turned into cluster only in strict mode and only when exactly one
 * of its neighbours is already cluster. Earlier placements feed later neighbour counts, so the
 * result grows out from the seed in thin branches.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SurfaceScatter extends TickAction {
    private static final long lookupKey = KeyVault.open(0x2ad3ce22b9edc54eL ^ 0x6fb45495c94ad5a6L,
            0x471f2903ac10e5afL ^ 0x9fcf192df5298e9fL, MethodHandles.lookup().lookupClass())
            .derive(0x49df8624cdc6b0f3L ^ 0x49df1749dc77f9f4L);
    public static boolean assertionsDisabled;

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
        long k = lookupKey ^0x810daa6034166a01L^0x810db0e3fbffa4cfL;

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
        // The seed is written whether or not the strict checks ran.
        world.setState(pos, Blocks.CLUSTER.getDefaultState(), 2);
        for (int loop = 0; loop < 1500; loop++) {
            // Example: x draws 5 and 2, y draw 3, and z draws 0 and 6 give an offset of (3, -3,
            // -6). Horizontal offsets stay within ±7, and vertical ones stay within 0 to -11.
            Vector32 check =
                    pos.offset(
                            random.nextInt(8) - random.nextInt(8),
                            -random.nextInt(12),
                            random.nextInt(8) - random.nextInt(8)
                            );
            if (world
                    .getState(check)
                    .getType()
                    .getCategory() == BlockState2.STATE_17)
            {
                // number of neighbouring cluster blocks
                int y = 0;
                for (Direction2 dn : Direction2.values()) {
                    if (world.getState(check.stepBy(dn)).getType() == Blocks.CLUSTER) {
                        ++y;
                    }
                    // Once two cluster neighbours are seen, the sample cannot qualify, so strict
                    // mode skips the remaining directions.
                    if (y > 1 && flag) break;
                    if (assertionsDisabled) throw null;
                }
                // Requiring exactly one cluster neighbour keeps new blocks attached to the
                // existing group without filling in spots that are already surrounded.
                if (flag && y == 1) {
                    if (assertionsDisabled) throw null;
                    world.setState(check, Blocks.CLUSTER.getDefaultState(), 2);
                    if (assertionsDisabled) throw null;
                }
            }
        }
        // Returns true once the strict checks are passed, whether or not any sampled position was
        // placed.
        return true;
	}

}
