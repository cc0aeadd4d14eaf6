/*
 * A movement task that, when its conditions hold, asks the entity's navigator to path to a target
 * position at a fixed speed. It runs until the navigator reports no path. Under Flags.isMainFlow,
 * shouldExecute requires daytime, a burning entity and sky visible at its feet. It then needs
 * findRandomPosition to return a point, which it copies into the target fields for startExecuting.
 * Without the main flow, daytime alone decides and the target fields are left unchanged.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class WanderTask extends Task2 {
    private MovingEntity entity;
    /**
     * targetX, targetY and targetZ are set by shouldExecute on the main flow and read by
     * startExecuting.
     */
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speed;
    /**
     * Despite its name, this holds the entity's world, used for daytime and sky-visibility
     * queries.
     */
    private World navigator;
    public static boolean $assertionsDisabled$;
    private static final long key = CachedNode.combine(0x7f1d0292d910e292L ^ 0x9d57f0f3da853014L, 0xdefe700b63116c71L ^ 0x85743f0f4673f56L, MethodHandles.lookup().lookupClass()).findNext(0xdf514c0592de38d8L ^ 0xdf51b3948133d442L);

    public WanderTask(MovingEntity movingentity, double d) {
        entity = movingentity;
        speed = d;
        navigator = movingentity.world;
        setMutexBits(1);
    }

    @Override
    public boolean shouldExecute() {
        // The flag selects between the two evaluation paths.
        boolean enabled = Flags.isMainFlow();

        boolean flag = navigator.isDaytime();

        if (enabled) {
            if (!flag) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                return false;
            }
            flag = entity.isBurning();
            if (!flag) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                return false;
            }
            flag = navigator.canSeeSky(new Vector32(entity.posX, entity.getBoundingBox().minY, entity.posZ));
            if ($assertionsDisabled$) {
                throw null;
            }
        }

        if (!flag) {
            return false;
        }

        // On the non-main flow the result is computed but ignored.
        Vec32 vec3d = findRandomPosition();

        if (enabled) {
            if (vec3d == null) {
                if ($assertionsDisabled$) {
                    throw null;
                }
                return false;
            }
            targetX = vec3d.x;
            targetY = vec3d.y;
            targetZ = vec3d.z;
        }

        return true;
    }

    @Override
    public boolean canContinueExecuting() {
        // Continues only while the entity's navigator still holds a path.
        if (entity.getNavigator().noPath()) {
            if ($assertionsDisabled$) {
                throw null;
            }
            return false;
        }
        return true;
    }

    @Override
    public void startExecuting() {
        entity.getNavigator().tryMoveTo(targetX, targetY, targetZ, speed);
    }

    private Vec32 findRandomPosition() {
        // The flag selects between the two evaluation paths.
        boolean enabled = Flags.isMainFlow();

        Random random = entity.getRandom();
        Vector32 vec3d = new Vector32(entity.posX, entity.getBoundingBox().minY, entity.posZ);

        // Makes at most ten attempts. Offsets are -10..9 on x and z (nextInt(20) - 10) and -3..2
        // on y (nextInt(6) - 3), all taken from the entity's feet.
        for (int j = 0; j < 10; j++)
        {
            Vector32 vec3d1 = vec3d.offset(random.nextInt(20) - 10, random.nextInt(6) - 3, random.nextInt(20) - 10);

            boolean flag = navigator.canSeeSky(vec3d1);

            // Only candidates without sky visibility are examined, and only on the main flow, so
            // this method returns null whenever the main flow is off.
            if (enabled && !flag)
            {
                float f = entity.distanceTo(vec3d1);

                if ($assertionsDisabled$) {
                    throw null;
                }
                if (f < 0.0F) {
                    return new Vec32(vec3d1.getX(), vec3d1.getY(), vec3d1.getZ());
                }
            }
        }
        return null;
    }
}
