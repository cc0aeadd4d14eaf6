/*
 * Steers a creature along a path by line of sight rather than by walkability. Each call advances
 * past the current node once the creature is close to it, then jumps ahead to the farthest of the
 * next six nodes that lies within six blocks and can be reached without the ray trace hitting
 * anything. Positions are taken at the creature's mid-height.
 */
package flashy;

public class DirectPathFollower extends PathNavigator2 {

    public DirectPathFollower(LivingCreature entityliving, World world) {
        super(entityliving, world);
    }

    @Override
    protected boolean canStep(Vec32 vec3d, Vec32 vec3d1, int sizeX, int sizeY, int sizeZ) {
        // The target is raised by half the creature's height so the ray runs from body centre to
        // body centre; the size arguments are ignored.
        HitResult movingobjectposition = world.rayTrace(vec3d, new Vec32(vec3d1.x, vec3d1.y + (double) level.height * 0.5D, vec3d1.z), false, true, false);

        return movingobjectposition == null || movingobjectposition.hitType == RayTraceType.MISS;
    }

    @Override
    protected boolean canNavigate() {
        return isMovementImpeded();
    }

    @Override
    protected void pathFollow() {
        Vec32 vec3d = getEntityPosition();
        float f = level.width * level.width;
        int i = Math.min(path.getIndex() + 6, path.getLength() - 1);

        if (vec3d.distanceSquaredTo(path.getPosition(level, path.getIndex())) < (double) f) {
            path.advance();

            i = Math.min(path.getIndex() + 6, path.getLength() - 1);
        }

        // Skip ahead to the farthest nearby node that can be reached in a straight line
        for (int j = i; j > path.getIndex(); j--) {
            Vec32 vec3d1 = path.getPosition(level, j);

            if (vec3d1.distanceSquaredTo(vec3d) <= 36D && canStep(vec3d, vec3d1, 0, 0, 0)) {
                path.setIndex(j);
                break;
            }
        }

        recordPosition(vec3d);
    }

    @Override
    protected Vec32 getEntityPosition() {
        return new Vec32(level.posX, level.posY + (double) level.height * 0.5D, level.posZ);
    }

    @Override
    protected PathFinder createPathFinder() {
        return new PathFinder(new GroundPathNavigator());
    }

}
