/*
 * Sends the entity back toward its home area. shouldExecute declines when the entity is already
 * within home. Otherwise it picks a point near the home position with TargetFinder2.pickTargetFrom
 * and stores it in targetX/Y/Z. startExecuting navigates to that stored point at the configured
 * speed, and canContinueExecuting decides from the navigator's path state whether to keep going.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class MoveToVec3Goal extends Task2
{
    private double targetZ;
    private double speed;
    private MovingEntity world;
    private double targetY;
    private static final long key = CachedNode.create(0xD5D8C4BD81B29148L ^ 0xFF8FD3BF00F126E6L, 0x76D06DB14062F037L ^ 0x2AF56AFB5CE1D416L, MethodHandles.lookup().lookupClass()).deriveKey(0x356401EDCBEB22BCL ^ 0x35646524238D4793L);
    private double targetX;
    public static boolean assertionsDisabled;

    @Override
    public boolean canContinueExecuting()
    {
        boolean set = Flags.isModeEnabled();
        boolean result = this.world.getNavigator().noPath();

        // With the mode flag clear, an existing path keeps the goal running and a missing path
        // ends it. With the flag set, the navigator's noPath result is returned unchanged.
        if (!set)
        {
            if (!result) return (int) ((long) -697474909 ^ -697474910) != 0;

            if (assertionsDisabled) throw null;

            result = (int) ((long) -492967078 ^ -492967078) != 0;
        }

        if (assertionsDisabled) throw null;

        return result;
    }

    public MoveToVec3Goal(MovingEntity mob, double speed)
    {
        this.world = mob;
        this.speed = speed;
        this.setMutexBits((int) ((long) -832930422 ^ -832930421));
    }

    @Override
    public boolean shouldExecute()
    {
        boolean set = Flags.isCheckEnabled();

        if (set) if (this.world.isWithinHome())
        {
            if (assertionsDisabled) throw null;

            return (int) ((long) -2069138189 ^ -2069138189) != 0;
        }

        // The home block position is converted to a Vec32 centre so the same finder used for
        // moving targets can pick a point around home.
        Vector32 pos = this.world.getHomePosition();
        Vec32 target = TargetFinder2.pickTargetFrom(this.world, (int) ((long) -1720811835 ^ -1720811819), (int) ((long) -2114581608 ^ -2114581601), new Vec32(pos.getX(), pos.getY(), pos.getZ()));

        if (set)
        {
            if (target == null)
            {
                if (assertionsDisabled) throw null;

                return (int) ((long) -1344396675 ^ -1344396675) != 0;
            }

            this.targetX = target.x;
            this.targetY = target.y;
            this.targetZ = target.z;
        }

        return (int) ((long) 1088537247 ^ 1088537246) != 0;
    }

    @Override
    public void startExecuting()
    {
        this.world.getNavigator().tryMoveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }
}
