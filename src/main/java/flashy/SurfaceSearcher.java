/*
 * Scatters copies of a plant state at random offsets around a position. It first walks down from
 * pos through blocks of the two accepted materials until it meets another block or reaches y 0.
 * Off the client side the descent always leaves sd at 0, so 128 placement attempts follow. Each
 * attempt sets the plant only where the target is air and the plant block accepts the spot.
 */
package flashy;

import java.util.Random;

public class SurfaceSearcher extends TickAction
{
    public static boolean disabled;

    private final BindingState configured;
    
    public SurfaceSearcher(PlantStage pa)
    {
        // Plant state with the given stage, built once per instance and reused for every
        // placement.
        configured = Blocks.PLANT.defaultState().withValue(PlantBlock.STAGE, pa);
    }

    @Override
    public boolean tick(World world, Random random, Vector32 pos)
    {
        boolean clientSide = Flags.isRemote();

        if (disabled) throw null;

        int sd;

        // walk down through air and leaves to the surface
        while (true)
        {
            Block block = world.getBlockState(pos).getType();

            if (block.getMaterial() != BlockState2.STATE_17 && block.getMaterial() != BlockState2.STATE_18)
            {
                sd = 0;
                break;
            }

            sd = pos.getY();

            if (clientSide) break;

            if (sd <= 0)
            {
                sd = 0;
                break;
            }

            pos = pos.down();
        }

        int attempt = sd;

        // on the client side the first attempt runs without the bound check
        boolean checked = !clientSide;

        while (!checked || attempt < 128)
        {
            // Each offset is a difference of two draws, so x and z fall in -7..7 and y in -3..3,
            // with values near 0 most likely.
            Vector32 target = pos.offset(random.nextInt(8) - random.nextInt(8), random.nextInt(4) - random.nextInt(4), random.nextInt(8) - random.nextInt(8));

            boolean b = world.isAir(target);

            // Flag 2 is passed unchanged to setBlockState.
            if (!clientSide && b && Blocks.PLANT.checkSupport(world, target, configured)) world.setBlockState(target, configured, 2);

            attempt++;
            checked = true;
        }

        return true;
    }
}
