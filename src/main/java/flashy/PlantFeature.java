/*
 * Places short columns of Stalk blocks at random air spots near a position, where a block beside
 * the spot's lower neighbour has the STATE_16 material.
 */
package flashy;

import java.util.Random;

public class PlantFeature extends TickAction
{
    @Override
    public boolean tick(final World worldIn, final Random random, final Vector32 pos) {
        for (int l = 0; l < 20; ++l) {
            // Each horizontal offset is a difference of two nextInt(4) draws, so it ranges from -3
            // to 3; y stays the same.
            final Vector32 blockpos = pos.offset(random.nextInt(4) - random.nextInt(4), 0, random.nextInt(4) - random.nextInt(4));
            if (worldIn.isAirBlock(blockpos)) {
                final Vector32 blockpos2 = blockpos.down();
                // Only grow next to water.
                if (worldIn.getBlockState(blockpos2.east()).getType().getMaterial() == BlockState2.STATE_16 || worldIn.getBlockState(blockpos2.west()).getType().getMaterial() == BlockState2.STATE_16 || worldIn.getBlockState(blockpos2.north()).getType().getMaterial() == BlockState2.STATE_16 || worldIn.getBlockState(blockpos2.south()).getType().getMaterial() == BlockState2.STATE_16) {
                    // The inner draw gives 1..3, so the height i is 2 to 4; e.g. inner 2 gives
                    // nextInt(2), so i is 2 or 3.
                    for (int i = 2 + random.nextInt(random.nextInt(3) + 1), j = 0; j < i; ++j) {
                        // The check is made at the base position on each pass, not at the position
                        // being set.
                        if (Blocks.Stalk.canBlockStay(worldIn, blockpos)) {
                            worldIn.setBlockState(blockpos.scaleUp(j), Blocks.Stalk.getDefaultState(), 2);
                        }
                    }
                }
            }
        }
        // Returns true whether or not any stalk was placed.
        return true;
    }
}
