package flashy;

import java.util.Random;

public class DeadBushFeature extends TickAction
{
	@Override
	public boolean tick(World world, Random rand, Vector32 pos)
	{
        // Sink through open space down to the first solid block
        while ((world.getState(pos).getType().getMaterial() == BlockState2.STATE_17 || world.getState(pos).getType().getMaterial() == BlockState2.STATE_18) && pos.getY() > 0)
        {
            pos = pos.down();
        }

        for (int j1 = 0; j1 < 4; ++j1)
        {
            // Each offset is -7 to 7 horizontally and -3 to 3 vertically.
            Vector32 blockpos1 = pos.offset(rand.nextInt(8) - rand.nextInt(8), rand.nextInt(4) - rand.nextInt(4), rand.nextInt(8) - rand.nextInt(8));

            // Unloaded or unsuitable spots are skipped, so fewer than four plants may be placed.
            if (world.isLoaded(blockpos1) && Blocks.DEADBUSH.canPlaceAt(world, blockpos1, Blocks.DEADBUSH.getDefaultState()))
            {
                world.setState(blockpos1, Blocks.DEADBUSH.getDefaultState(), 2);
            }
        }
        return true;
	}
}
