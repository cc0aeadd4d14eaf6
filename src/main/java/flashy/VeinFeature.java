package flashy;

import com.google.common.base.Predicate;

import java.util.Random;

public class VeinFeature extends TickAction
{
    private final BindingState state;
    private final int radius;
    private final Predicate predicate;

    public VeinFeature(BindingState state, int radius) {
        this(state, radius, TypePredicate.forType(Blocks.STONE));
    }

    public VeinFeature(BindingState state, int radius, Predicate predicate) {
        this.state = state;
        this.radius = radius;
        this.predicate = predicate;
    }

    @Override
    public boolean tick(final World worldIn, final Random random, final Vector32 pos) {
        // Sweep a growing and shrinking ellipsoid along a random line and replace every matching block inside it.
        final float angle = random.nextFloat() * 3.1415927F;
        // The sweep line runs through the point offset by 8 on x and z, with half-length radius/8
        // along a random angle in [0, pi). Radius 16 gives a line 4 blocks long.
        final double startX = pos.getX() + 8 + FastMath.fastSin(angle) * this.radius / 8.0F;
        final double endX = pos.getX() + 8 - FastMath.fastSin(angle) * this.radius / 8.0F;
        final double startZ = pos.getZ() + 8 + FastMath.fastCos(angle) * this.radius / 8.0F;
        final double endZ = pos.getZ() + 8 - FastMath.fastCos(angle) * this.radius / 8.0F;
        // Both ends get a y offset in -2..0, so the line may tilt by up to two blocks.
        final double startY = (double)(pos.getY() + random.nextInt(3) - 2);
        final double endY = (double)(pos.getY() + random.nextInt(3) - 2);
        // A radius of 0 or less runs no steps, so nothing is placed and the division below is
        // never reached.
        for (int step = 0; step < this.radius; ++step) {
            // progress stays in [0, 1), so the last centre falls just short of the end point.
            final float progress = (float) step / this.radius;
            final double centerX = startX + (endX - startX) * progress;
            final double centerY = startY + (endY - startY) * progress;
            final double centerZ = startZ + (endZ - startZ) * progress;
            final double size = random.nextDouble() * this.radius / 16.0;
            // The sine term peaks at mid-line, making the blob widest there and never under 1
            // wide. Radius 16 and size 1 give width 3.
            final double width = (FastMath.fastSin(3.1415927F * progress) + 1.0F) * size + 1.0;
            final double height = (FastMath.fastSin(3.1415927F * progress) + 1.0F) * size + 1.0;
            final int minX = FastMath.floorDouble(centerX - width / 2.0);
            final int minY = FastMath.floorDouble(centerY - height / 2.0);
            final int minZ = FastMath.floorDouble(centerZ - width / 2.0);
            final int maxX = FastMath.floorDouble(centerX + width / 2.0);
            final int maxY = FastMath.floorDouble(centerY + height / 2.0);
            final int maxZ = FastMath.floorDouble(centerZ + width / 2.0);
            for (int x = minX; x <= maxX; ++x) {
                // Each cell is tested at its centre (+0.5). The x term is checked alone first so
                // whole columns can be skipped early.
                final double dx = (x + 0.5 - centerX) / (width / 2.0);
                if (dx * dx < 1.0) {
                    for (int y = minY; y <= maxY; ++y) {
                        final double dy = (y + 0.5 - centerY) / (height / 2.0);
                        if (dx * dx + dy * dy < 1.0) {
                            for (int z = minZ; z <= maxZ; ++z) {
                                final double dz = (z + 0.5 - centerZ) / (width / 2.0);
                                if (dx * dx + dy * dy + dz * dz < 1.0) {
                                    final Vector32 blockpos1 = new Vector32(x, y, z);
                                    if (this.predicate.apply(worldIn.getBlockState(blockpos1))) {
                                        worldIn.setBlockState(blockpos1, this.state, 2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
