/*
 * Follows paths over ground. The path finder is built on a PathNavigator whose flags are exposed
 * through the setters and getters here. A straight-line shortcut check walks the grid cells
 * between two points, requiring the blocks ahead in each cell to be passable and the floor under
 * them to avoid certain materials. When active, reset shortens the path before open sky unless the
 * creature already stands under sky. The position height is lifted to the water surface when the
 * navigator's swim flag is set and the creature is in water.
 */
package flashy;

import java.util.Iterator;

public class PathFollower extends PathNavigator2 {

    /**
     * Assigned only in createPathFinder, and every flag accessor below dereferences it.
     */
    protected PathNavigator navigator;
    private boolean active;

    public PathFollower(LivingCreature entityliving, World world) {
        super(entityliving, world);
    }

    public void setLiquidAllowed(boolean flag) {
        navigator.setCanOpenDoors(flag);
    }

    @Override
    protected void reset() {
        super.reset();

        if (!active) return;

        // Nothing is trimmed when the block at the creature's feet, rounded from minY + 0.5,
        // already sees the sky.
        if (world.canSeeSky(new Vector32(FastMath.floorDouble(level.posX), (int) (level.getBoundingBox().minY + 0.5D), FastMath.floorDouble(level.posZ)))) {
            return;
        }

        // Cut the path off before the first node that is open to the sky
        for (int i = 0; i < path.getLength(); i++) {
            Node2 pathpoint = path.getPoint(i);

            if (world.canSeeSky(new Vector32(pathpoint.x, pathpoint.y, pathpoint.z))) {
                path.setLength(i - 1);
                return;
            }
        }
    }

    public boolean isNavigating() {
        return navigator.getCanStep();
    }

    public void setAvoidDanger(boolean flag) {
        navigator.setCanStep(flag);
    }

    @Override
    protected PathFinder createPathFinder() {
        navigator = new PathNavigator();
        navigator.setCanPassDoors(true);

        return new PathFinder(navigator);
    }

    @Override
    protected Vec32 getEntityPosition() {
        return new Vec32(level.posX, findSafeY(), level.posZ);
    }

    @Override
    protected boolean canNavigate() {
        if (level.onGround) return true;
        // Off the ground, movement still counts when the swim flag is set and isMovementImpeded
        // reports true.
        if (canStand() && isMovementImpeded()) return true;
        if (level.isRiding() && level instanceof Animal && level.ridingEntity instanceof EntityChicken) return true;

        return false;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public boolean isActive() {
        return active;
    }

    private int findSafeY() {
        // With swimming on and the creature in water, the result is the first non-water block
        // above the feet, and after more than 16 water blocks it falls back to the feet level. For
        // example, minY 60 with water through 62 gives 63.
        if (level.isInWater() && canStand()) {
            // Look upward for the first block that is not water, at most 16 blocks
            int i = (int) level.getBoundingBox().minY;
            Block l = world.getBlockState(new Vector32(FastMath.floorDouble(level.posX), i, FastMath.floorDouble(level.posZ))).getType();
            int j = 0;

            while (l == Blocks.water || l == Blocks.flowingWater) {
                i++;
                l = world.getBlockState(new Vector32(FastMath.floorDouble(level.posX), i, FastMath.floorDouble(level.posZ))).getType();
                j++;

                if (j > 16) {
                    return (int) level.getBoundingBox().minY;
                }
            }

            return i;
        } else {
            // Adding 0.5 before truncation rounds a feet height of 63.5 up to 64, while 63.4 stays
            // at 63.
            return (int) (level.getBoundingBox().minY + 0.5D);
        }
    }

    // Returns true when every block of the box that lies ahead in the walking direction is passable
    private boolean hasObstacle(int x, int y, int z, int sizeX, int sizeY, int sizeZ, Vec32 vec3d, double d, double d1) {
        Iterator iterator = Vector32.rangeBetween(new Vector32(x, y, z), new Vector32((x + sizeX) - 1, (y + sizeY) - 1, (z + sizeZ) - 1)).iterator();

        while (iterator.hasNext()) {
            Vector32 chunkposition = (Vector32) iterator.next();
            // d2 is the dot product of the block-centre offset with the unit walking direction. A
            // negative value means the block lies behind the start, so it is ignored.
            double d2 = ((double) chunkposition.getX() + 0.5D - vec3d.x) * d + ((double) chunkposition.getZ() + 0.5D - vec3d.z) * d1;

            if (d2 < 0.0D) {
                continue;
            }

            if (!world.getBlockState(chunkposition).getType().isPassable(world, chunkposition)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean canStep(Vec32 vec3d, Vec32 vec3d1, int sizeX, int sizeY, int sizeZ) {
        int i = FastMath.floorDouble(vec3d.x);
        int j = FastMath.floorDouble(vec3d.z);
        double d = vec3d1.x - vec3d.x;
        double d1 = vec3d1.z - vec3d.z;
        double d2 = d * d + d1 * d1;

        // A start and target less than 1e-4 apart horizontally give no direction to walk, so the
        // step is refused.
        if (d2 < 1.0E-8D) {
            return false;
        }

        double d3 = 1.0D / Math.sqrt(d2);
        d *= d3;
        d1 *= d3;
        sizeX += 2;
        sizeZ += 2;

        if (!checkPath(i, (int) vec3d.y, j, sizeX, sizeY, sizeZ, vec3d, d, d1)) {
            return false;
        }

        sizeX -= 2;
        sizeZ -= 2;
        // d4 and d5 are the distances along the line needed to cross one whole cell in x or z. d6
        // and d7 become the distances to the first x and z cell boundaries; for example, starting
        // at x 10.3 and heading straight along +x gives d6 = 0.7.
        double d4 = 1.0D / Math.abs(d);
        double d5 = 1.0D / Math.abs(d1);
        double d6 = (double) (i * 1) - vec3d.x;
        double d7 = (double) (j * 1) - vec3d.z;

        if (d >= 0.0D) {
            d6++;
        }

        if (d1 >= 0.0D) {
            d7++;
        }

        d6 /= d;
        d7 /= d1;
        int k = d >= 0.0D ? 1 : -1;
        int l = d1 >= 0.0D ? 1 : -1;
        int i1 = FastMath.floorDouble(vec3d1.x);
        int j1 = FastMath.floorDouble(vec3d1.z);
        int k1 = i1 - i;
        int l1 = j1 - j;

        // Step through the grid cells crossed by the straight line towards the target
        do {
            // The walk ends once the remaining cell counts in both axes are zero or lie past the
            // target in the walking direction.
            if (k1 * k <= 0 && l1 * l <= 0) {
                break;
            }

            // Whichever boundary is nearer along the line is crossed first, moving one cell in x
            // or in z.
            if (d6 < d7) {
                d6 += d4;
                i += k;
                k1 = i1 - i;
            } else {
                d7 += d5;
                j += l;
                l1 = j1 - j;
            }

            if (!checkPath(i, (int) vec3d.y, j, sizeX, sizeY, sizeZ, vec3d, d, d1)) {
                return false;
            }
        } while (true);

        return true;
    }

    public boolean isJumping() {
        return navigator.getCanOpenDoors();
    }

    public boolean canStand() {
        return navigator.getCanSwim();
    }

    public void setSwimming(boolean flag) {
        navigator.setCanSwim(flag);
    }

    private boolean checkPath(int x, int y, int z, int sizeX, int sizeY, int sizeZ, Vec32 vec3d, double d, double d1) {
        // The box is centred on the cell, so with sizeX 3 an x of 10 covers columns 9 to 11.
        int i = x - sizeX / 2;
        int j = z - sizeZ / 2;

        if (!hasObstacle(i, y, j, sizeX, sizeY, sizeZ, vec3d, d, d1)) {
            return false;
        }

        // Every block ahead needs a usable floor beneath it
        for (int k = i; k < i + sizeX; k++) {
            for (int l = j; l < j + sizeZ; l++) {
                double d2 = ((double) k + 0.5D - vec3d.x) * d + ((double) l + 0.5D - vec3d.z) * d1;

                if (d2 < 0.0D) {
                    continue;
                }

                BlockState2 s = world.getBlockState(new Vector32(k, y - 1, l)).getType().getMaterial();

                if (s == BlockState2.STATE_17) {
                    return false;
                }

                // STATE_16 floors are refused only when the creature is not already in water.
                if (s == BlockState2.STATE_16 && !level.isInWater()) {
                    return false;
                }

                if (s == BlockState2.STATE_8) {
                    return false;
                }
            }
        }

        return true;
    }

    public void setSneaking(boolean flag) {
        navigator.setCanPassDoors(flag);
    }

}
