/*
 * Searches blocks around the entity for one that a subclass accepts through isValidTarget, then
 * walks the entity to the block above that position and records whether it is standing there.
 * shouldExecute counts a cooldown down; when it reaches zero, it redraws the cooldown from the
 * entity's RNG and runs findTarget, which stores the first matching position in target.
 * startExecuting starts navigation, clears tickCounter and draws a random retryTimer. updateTask
 * re-requests the path periodically while the entity is away and sets finished once it is close.
 * canContinueExecuting ends the goal when tickCounter leaves its window or the target stops being
 * valid.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public abstract class MoveToBlockGoal extends Task2
{
    private static final long key = CachedNode.create(0x5ACAD17CAD16C9B6L ^ 0xD685C7F10739DF3AL, 0x6D07E32BA5C9D952L ^ 0x1127517F4C043356L, MethodHandles.lookup().lookupClass()).deriveKey(0x5099B9B7E7D44977L ^ 0x5099A6A979BA97E8L);
    private boolean finished;
    public static boolean assertionsDisabled;
    private final MovingEntity world;
    private int retryTimer;
    protected Vector32 target;
    private int searchRange;
    protected int cooldown;
    private int tickCounter;
    private final double speed;

    @Override
    public void updateTask()
    {
        // Distance is measured to the centre of the block above target, and a squared distance
        // over 1.0 means the entity is more than one block from that point.
        if (this.world.getDistanceSqToCenter(this.target.up()) > 1.0D)
        {
            this.finished = (int) ((long) 1422620446 ^ 1422620446) != 0;
            this.tickCounter += (int) ((long) 1699631498 ^ 1699631499);

            // tickCounter grows on each tick spent away, and navigation is only re-requested when
            // tickCounter is a multiple of the divisor. This spreads path recomputation out
            // instead of repeating it every tick.
            if (this.tickCounter % (int) ((long) -146602129 ^ -146602169) != 0)
            {
                return;
            }

            if (assertionsDisabled) throw null;

            // Adding 0.5 to X and Z aims at the centre of the block column rather than its corner.
            this.world.getNavigator().tryMoveTo((float) this.target.getX() + 0.5, this.target.getY() + (int) ((long) -11315005 ^ -11315006), (float) this.target.getZ() + 0.5, this.speed);

            if (assertionsDisabled) throw null;
        }
        else
        {
            this.finished = (int) ((long) -187988233 ^ -187988234) != 0;
            // While the entity stands at the spot, tickCounter falls. canContinueExecuting ends
            // the goal once it drops below -retryTimer, so retryTimer bounds how long the entity
            // lingers there.
            this.tickCounter -= (int) ((long) -1322545601 ^ -1322545602);
        }
    }

    @Override
    public boolean shouldExecute()
    {
        if (this.cooldown > 0)
        {
            // While cooldown is positive, the goal refuses to start and only decrements it, so the
            // block search runs at most once per cooldown period.
            --this.cooldown;
            return (int) ((long) 1553483956 ^ 1553483956) != 0;
        }
        else
        {
            // The cooldown is a fixed base plus a random spread, so entities using this goal do
            // not all search on the same tick.
            this.cooldown = (int) ((long) 744562819 ^ 744562763) + this.world.getRNG().nextInt((int) ((long) 314708372 ^ 314708316));
            return this.findTarget();
        }
    }

    protected abstract boolean isValidTarget(World world, Vector32 pos);

    protected boolean isFinished()
    {
        return this.finished;
    }

    @Override
    public void startExecuting()
    {
        this.world.getNavigator().tryMoveTo((float) this.target.getX() + 0.5, this.target.getY() + (int) ((long) -710384412 ^ -710384411), (float) this.target.getZ() + 0.5, this.speed);
        this.tickCounter = (int) ((long) 1588469573 ^ 1588469573);
        // The inner random value widens the bound of the outer draw, so retryTimer is its base
        // plus a value skewed toward the low end of its span.
        this.retryTimer = (int) ((long) 883592324 ^ 883591220) + this.world.getRNG().nextInt((int) ((long) 1686147207 ^ 1686148151) + this.world.getRNG().nextInt((int) ((long) 1177714588 ^ 1177713452)));
    }

    @Override
    public void resetTask()
    {
    }

    public MoveToBlockGoal(MovingEntity mob, double speed, int searchRange)
    {
        // target starts as Vector32.ZERO, so it is never null before the first successful search.
        this.target = Vector32.ZERO;
        this.world = mob;
        this.speed = speed;
        this.searchRange = searchRange;
        this.setMutexBits((int) ((long) -1238863325 ^ -1238863322));
    }

    private boolean findTarget()
    {
        int searchRange = this.searchRange;
        boolean set = !Flags.isModeEnabled();
        Vector32 pos = new Vector32(this.world);

        if (set)
        {
            if (assertionsDisabled) throw null;

            // with the mode flag set the search never moves past the block below the entity
            while (true)
            {
                this.world.isWithinHomeDistance(pos.offset(0, -1, 0));
            }
        }

        // The update flips a positive offset to its negative and otherwise subtracts it from a
        // constant, so layers are visited on alternating sides of the start. The x and z loops
        // step the same way.
        for (int yOffset = (int) ((long) -401123652 ^ -401123652); yOffset <= (int) ((long) 309984418 ^ 309984419); yOffset = yOffset > 0 ? -yOffset : (int) ((long) 849540364 ^ 849540365) - yOffset)
        {
            if (assertionsDisabled) throw null;

            // The ring size grows from zero, so nearer rings are checked before farther ones, and
            // the first hit ends the whole search.
            for (int range = (int) ((long) 1818946044 ^ 1818946044); range < searchRange; ++range)
            {
                for (int xOffset = (int) ((long) -1380108100 ^ -1380108100); xOffset <= range; xOffset = xOffset > 0 ? -xOffset : (int) ((long) -1956277235 ^ -1956277236) - xOffset)
                {
                    // inside the ring only its outer edge is left to check
                    for (int zOffset = xOffset < range && xOffset > -range ? range : (int) ((long) -852060466 ^ -852060466); zOffset <= range; zOffset = zOffset > 0 ? -zOffset : (int) ((long) 1084022172 ^ 1084022173) - zOffset)
                    {
                        Vector32 targetPos = pos.offset(xOffset, yOffset - (int) ((long) -1683208962 ^ -1683208961), zOffset);

                        // A candidate must lie within the home distance and also pass the subclass
                        // check; the first one that does is kept in target.
                        if (this.world.isWithinHomeDistance(targetPos) && this.isValidTarget(this.world.worldObj, targetPos))
                        {
                            if (assertionsDisabled) throw null;

                            this.target = targetPos;
                            return (int) ((long) -1092141284 ^ -1092141283) != 0;
                        }
                    }
                }
            }
        }

        return (int) ((long) -528928329 ^ -528928329) != 0;
    }

    @Override
    public boolean canContinueExecuting()
    {
        // The goal stops once the entity has lingered longer than retryTimer allows or has spent
        // too many ticks away, and it is also dropped if the block stops being a valid target.
        if (this.tickCounter < -this.retryTimer)
        {
            return (int) ((long) -323384219 ^ -323384219) != 0;
        }
        else if (this.tickCounter > (int) ((long) 2009533612 ^ 2009532444))
        {
            return (int) ((long) -323384219 ^ -323384219) != 0;
        }

        if (assertionsDisabled) throw null;

        if (!this.isValidTarget(this.world.worldObj, this.target))
        {
            return (int) ((long) -323384219 ^ -323384219) != 0;
        }

        if (assertionsDisabled) throw null;

        return (int) ((long) -434985531 ^ -434985532) != 0;
    }
}
