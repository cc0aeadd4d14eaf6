package flashy;

import java.util.Random;

public class PumpkinFeature extends TickAction
{
    @Override
    public boolean tick(final World worldIn, final Random random, final Vector32 pos) {
        for (int l = 0; l < 64; ++l) {
            // There are 64 tries, with offsets in -7..7 horizontally and -3..3 vertically, leaning
            // towards the centre.
            final Vector32 blockpos = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));
            // The spot must be air and the block under it must be grass.
            if (worldIn.isAirBlock(blockpos)
                    && worldIn.getBlockState(blockpos.down()).getType() == Blocks.GRASS
                    && Blocks.PUMPKIN.canPlaceBlockAt(worldIn, blockpos)) {
                worldIn.setBlockState(blockpos, Blocks.PUMPKIN.getDefaultState().withValue(SpawnerBlock.FACING, Direction2.Plane.HORIZONTAL.pickRandom(random)), 2);
            }
        }
        return true;
    }
}
