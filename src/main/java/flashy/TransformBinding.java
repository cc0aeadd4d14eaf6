/*
 * A goal that picks a position near the owner and moves it there through the jump controller at
 * the given scale. With checks on, shouldExecute only proceeds when the owner has a threat or is
 * in danger. It then asks TargetFinder2.pickTarget for a Vec32 and stores the coordinates, which
 * startExecuting passes to tryMoveTo. canContinueExecuting holds while the jump controller has a
 * path. With checks off, shouldExecute returns true without storing the target, so startExecuting
 * reuses the previous origin, which is 0, 0, 0 before any stored target.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TransformBinding extends Task2
{

    private MovingEntity owner;

    /**
     * Passed as the last argument of tryMoveTo on every start.
     */
    protected double scale;

    /**
     * Destination from the last accepted target; each coordinate defaults to 0.
     */
    private double originX;
    private double originY;
    private double originZ;

    private static final long stateKey = CachedNode.combine(0x686308d1ef8d42daL ^ 0xc44a08f3ee4adfd7L, 0xa930fc7839a35196L ^ 0x13b8489feeb4fb43L, MethodHandles.lookup().lookupClass()).findNext(0xf7b67803ac2dce75L ^ 0xf7b639c99393b968L);
    public static boolean assertionsDisabled;

    public TransformBinding(MovingEntity owner, double scale)
    {
        this.owner = owner;
        this.scale = scale;
        // Mutex bits evaluate to 1.
        this.setMutexBits(((int)((long)(-1767741168) ^ (long)(-1767741167))));
    }

    @Override
    public boolean shouldExecute()
    {
        long stuff = stateKey ^ (long)(0xd73d9487c9f50df8L ^ 0xd73d9f82d3a73356L);
        boolean checks = Flags.checksEnabled();
        try {
            // Rejects only when there is no threat and the owner is not in danger. A non-null
            // threat skips the danger test.
            if (checks && owner.getThreat() == null)
            {
                if (assertionsDisabled) throw null;
                if (!owner.isInDanger())
                {
                    if (assertionsDisabled) throw null;
                    return (int) ((long) -118983959 ^ (long) -118983959) != 0;
                }
            }

            // The two int arguments evaluate to 5 and 3.
            final Vec32 target = TargetFinder2.pickTarget(owner, ((int)((long)(-1947649869) ^ (long)(-1947649866))), ((int)((long)(-825349424) ^ (long)(-825349420)))) ;
            // Without checks the target is neither tested nor stored
            if (!checks)
                return ((int)((long)1727000934 ^ (long)1727000935)) != 0;

            // With no target found it returns false and the origin fields keep their old values.
            if (target == null)
            {
                if (assertionsDisabled) throw null;
                return ((int)((long)447808498 ^ (long)447808498)) != 0;
            }

            this.originX = target.x;
            this.originY = target.y;
            this.originZ = target.z;

            return ((int)((long)1727000934 ^ (long)1727000935)) != 0;
        } catch (FlashyException fe)
        {
            throw rethrow(fe);
        }
    }

    @Override
    public boolean canContinueExecuting()
    {
        long stuff = stateKey ^ (long)(0xfe3562350e4928eeL ^ 0xfe350a888d141e08L);
        try {
            // Once the jump controller reports no path the goal ends; otherwise it returns true.
            if (owner.getJumpController().noPath())
            {
                if (assertionsDisabled) throw null;
                return ((int)((long)1950201384 ^ (long)1950201384)) != 0;
            }
        } catch (FlashyException fe)
        {
            throw rethrow(fe);
        }
        return ((int)((long)(-767790334) ^ (long)(-767790333))) != 0;
    }

    @Override
    public void startExecuting()
    {
        owner.getJumpController().tryMoveTo(this.originX, this.originY, this.originZ, this.scale);
    }

    private static FlashyException rethrow(FlashyException t) { return t; }
}
