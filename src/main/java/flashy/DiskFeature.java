/*
 * Replaces stone and grass with a configured block in a flat disk around a position, but only when
 * the block at that position has the STATE_16 material.
 */
package flashy;

import java.util.Random;

public class DiskFeature extends TickAction
{
    private Block block;
    private int radius;

    public DiskFeature(final Block blockIn, final int radius) {
        this.block = blockIn;
        this.radius = radius;
    }

    @Override
    public boolean tick(final World worldIn, final Random random, final Vector32 pos) {
        if (worldIn.getBlockState(pos).getType().getMaterial() != BlockState2.STATE_16) {
            return false;
        }
        // Radius must be above 2, since a bound of zero or less makes nextInt throw; i falls in
        // 2..radius-1, e.g. radius 6 gives 2..5.
        final int i = random.nextInt(this.radius - 2) + 2;
        final int j = 2;
        for (int x = pos.getX() - i; x <= pos.getX() + i; ++x) {
            for (int z = pos.getZ() - i; z <= pos.getZ() + i; ++z) {
                final int dx = x - pos.getX();
                final int dz = z - pos.getZ();
                // Keeps only columns within the circle of radius i, so the corners of the square
                // are skipped.
                if (dx * dx + dz * dz <= i * i) {
                    // Covers five layers, from two below pos to two above.
                    for (int y = pos.getY() - j; y <= pos.getY() + j; ++y) {
                        final Vector32 blockpos = new Vector32(x, y, z);
                        final Block block = worldIn.getBlockState(blockpos).getType();
                        if (block == Blocks.Stone || block == Blocks.GRASS) {
                            worldIn.setBlockState(blockpos, this.block.getDefaultState(), 2);
                        }
                    }
                }
            }
        }
        // A true result only means the disk was attempted, even if nothing was replaced.
        return true;
    }
}
