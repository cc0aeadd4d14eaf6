/*
 * Moves the entity toward a point chosen near its current attack target, as long as that target
 * stays within range. shouldExecute reads the attack target and rejects it when its squared
 * distance is beyond range squared. It then asks TargetFinder2.pickTargetFrom for a point around
 * the target's position and stores that point in targetX/Y/Z. startExecuting hands the stored
 * point and speed to the navigator. canContinueExecuting keeps the goal running only while a path
 * exists, the target is alive and it is still strictly inside range; resetTask drops the target
 * reference.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FollowEntityGoal extends Task2
{
    private double targetX;
    private static final long key = CachedNode.create(0xA9B249F08F377A81L ^ 0x5DFDFFE33A2572BL, 0xED327F081F23FBCBL ^ 0xA74F2BF6DB82EB53L, MethodHandles.lookup().lookupClass()).deriveKey(0x1952864B3673350L ^ 0x195861FE321AC84L);
    private double speed;
    public static boolean assertionsDisabled;
    private float range;
    private double targetY;
    private double targetZ;
    private Entity2 targetEntity;
    private MovingEntity world;

    @Override
    public boolean shouldExecute()
    {
        boolean set = Flags.isCheckEnabled();
        this.targetEntity = this.world.getAttackTarget();

        if (set)
        {
            if (this.targetEntity == null)
            {
                if (assertionsDisabled) throw null;

                return (int) ((long) -563923320 ^ -563923320) != 0;
            }

            if (assertionsDisabled) throw null;
        }

        // Squared distances are compared, so no square root is needed. With range 8, a target at
        // squared distance 64 passes this start check, because it is not greater than 64.
        if (this.targetEntity.getDistanceSq(this.world) > this.range * this.range)
        {
            return (int) ((long) -79476973 ^ -79476973) != 0;
        }

        // The target's current coordinates are wrapped in a Vec32 as the centre point handed to
        // the finder.
        Vec32 target = TargetFinder2.pickTargetFrom(this.world, (int) ((long) 2030160112 ^ 2030160096), (int) ((long) -1492230279 ^ -1492230274), new Vec32(this.targetEntity.posX, this.targetEntity.posY, this.targetEntity.posZ));

        if (set)
        {
            if (target == null)
            {
                if (assertionsDisabled) throw null;

                return (int) ((long) 383689937 ^ 383689937) != 0;
            }

            // The coordinates are copied into fields because startExecuting runs later and reads
            // only these fields, not the Vec32.
            this.targetX = target.x;
            this.targetY = target.y;
            this.targetZ = target.z;
        }

        return (int) ((long) -291540642 ^ -291540641) != 0;
    }

    @Override
    public void resetTask()
    {
        this.targetEntity = null;
    }

    @Override
    public void startExecuting()
    {
        this.world.getNavigator().tryMoveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }

    @Override
    public boolean canContinueExecuting()
    {
        if (this.world.getNavigator().noPath())
        {
            return (int) ((long) 755864950 ^ 755864950) != 0;
        }
        else if (!this.targetEntity.isEntityAlive())
        {
            return (int) ((long) 755864950 ^ 755864950) != 0;
        }

        if (assertionsDisabled) throw null;

        // The test is negated rather than flipped, so a distance exactly equal to range squared
        // ends the goal here even though shouldExecute would accept it. In the range 8 example,
        // squared distance 64 stops the goal.
        if (!(this.targetEntity.getDistanceSq(this.world) < this.range * this.range))
        {
            return (int) ((long) 755864950 ^ 755864950) != 0;
        }

        if (assertionsDisabled) throw null;

        return (int) ((long) 866465562 ^ 866465563) != 0;
    }

    public FollowEntityGoal(MovingEntity world, double speed, float range)
    {
        this.world = world;
        this.speed = speed;
        this.range = range;
        this.setMutexBits((int) ((long) 1192604003 ^ 1192604002));
    }
}
