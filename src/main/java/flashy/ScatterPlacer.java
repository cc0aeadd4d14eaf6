/*
 * Tries to grow a tree-shaped structure at pos and returns true once it has been placed. It picks
 * a total height of 6 to 9 blocks, a bottom band of 1 or 2 layers and a maximum leaf radius of 2
 * or 3. It then checks that the whole volume holds only the two accepted materials and that the
 * block below is grass, soil or farmland. If both checks pass, it calls setGround below pos,
 * places leaf layers from the top down and finishes with a trunk.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ScatterPlacer extends AbstractGate
{
    private static final long cacheKey = CachedNode.combine(0x9f645f2013a46408L ^ 0xd3627106b86f30ecL, 0xf648f252236de92L ^ 0x175129fd28fc94dfL, MethodHandles.lookup().lookupClass()).findNext(0x3650ffdf8c800a8aL ^ 0x3650ac9b6ab3a454L);

    /**
     * Leaf state with the spruce variant and persistent set to false, placed for each leaf block.
     */
    private static final BindingState config = Blocks.LEAVES.defaultState().withValue(VariantBlock2.VARIANT, WoodType.SPRUCE).withValue(LeafBlock.persistent, false);

    public static boolean disabled;

    /**
     * State placed for each trunk block.
     */
    private static final BindingState replaceable = Blocks.DIRT.defaultState().withValue(BlockProcessor.typeKey, WoodType.SPRUCE);

    public ScatterPlacer(boolean bool)
    {
        super(bool);
    }

    @Override
    public boolean tick(World world, Random random, Vector32 pos)
    {
        long key = cacheKey ^ (0xae0a77d9edaf6dd1L ^ 0xae0a201051d183e0L);

        boolean clientSide = Flags.isClientSide();

        // iter_x is the total height (6 to 9), iter_z is the bare bottom band (1 or 2), and
        // iter_dst + 1 is the number of leaf layers, e.g. 7 - 2 gives 6 layers.
        int iter_x = random.nextInt(4) + 6;
        int iter_z = 1 + random.nextInt(2);
        int iter_dst = iter_x - iter_z;

        // Maximum leaf radius, 2 or 3, used both for the volume check and to cap the layer radius.
        int iter_y = 2 + random.nextInt(2);

        boolean free = true;

        if (!clientSide) return (pos.getY() & 1) != 0;

        if (pos.getY() < 1) return false;

        if (disabled) throw null;

        if (pos.getY() + iter_x + 1 > 256) return false;

        // the whole volume of the structure must be air or leaves
        for (int y = pos.getY(); y <= pos.getY() + 1 + iter_x && free; y++)
        {
            // Layers inside the bottom band check only the centre column, e.g. with iter_z = 2 the
            // offsets 0 and 1 use radius 0 and the rest use iter_y.
            int radius = y - pos.getY() < iter_z ? 0 : iter_y;

            MutableVector3 cursor = new MutableVector3();

            for (int x = pos.getX() - radius; x <= pos.getX() + radius && free; x++)
            {
                for (int z = pos.getZ() - radius; z <= pos.getZ() + radius && free; z++)
                {
                    if (y >= 0 && y < 256)
                    {
                        Block block = world.getBlockState(cursor.set(x, y, z)).getType();

                        if (block.getMaterial() != BlockState2.STATE_17 && block.getMaterial() != BlockState2.STATE_18) free = false;
                    }
                    else free = false;
                }
            }
        }

        if (!free) return false;

        Block ground = world.getBlockState(pos.down()).getType();

        if (ground != Blocks.GRASS && ground != Blocks.SOIL && ground != Blocks.FARMLAND) return false;

        if (pos.getY() >= 256 - iter_x - 1) return false;

        setGround(world, pos.down());

        // Radius starts at 0 or 1 and grows by one per layer until it reaches radiusLimit, then
        // drops back; e.g. from 0 with iter_y = 2 the six layers get 0,1,0,1,2,1.
        int leafRadius = random.nextInt(2);
        int radiusLimit = 1;
        int nextRadius = 0;

        // leaf layers from the top downwards
        for (int layer = 0; layer <= iter_dst; layer++)
        {
            int y = pos.getY() + iter_x - layer;

            for (int x = pos.getX() - leafRadius; x <= pos.getX() + leafRadius; x++)
            {
                int dx = x - pos.getX();

                for (int z = pos.getZ() - leafRadius; z <= pos.getZ() + leafRadius; z++)
                {
                    int dz = z - pos.getZ();

                    // corners of a layer stay empty
                    if (Math.abs(dx) != leafRadius || Math.abs(dz) != leafRadius || leafRadius <= 0)
                    {
                        Vector32 leafPos = new Vector32(x, y, z);

                        // Opaque blocks already in place are kept.
                        if (!world.getBlockState(leafPos).getType().isOpaque()) placeBlock(world, leafPos, config);
                    }
                }
            }

            if (leafRadius >= radiusLimit)
            {
                leafRadius = nextRadius;
                nextRadius = 1;
                radiusLimit++;

                if (radiusLimit > iter_y) radiusLimit = iter_y;
            }
            else leafRadius++;
        }

        // The trunk stops 0 to 2 blocks short of the top, e.g. iter_x = 7 with gap 2 gives 5 trunk
        // blocks.
        int trunkGap = random.nextInt(3);

        // trunk, only through air and leaves
        for (int dy = 0; dy < iter_x - trunkGap; dy++)
        {
            Block block = world.getBlockState(pos.scaleUp(dy)).getType();

            if (block.getMaterial() == BlockState2.STATE_17 || block.getMaterial() == BlockState2.STATE_18) placeBlock(world, pos.scaleUp(dy), replaceable);
        }

        return true;
    }
}
