/*
 * Decides whether a target goal should fire by comparing a stamp read from the host's owner with
 * the stamp seen when the goal last started, then makes the cached state the attack target. On the
 * checks path, shouldExecute fills cachedState, and startExecuting hands it to setAttackTarget and
 * records the owner's current stamp in lastValue. The goal therefore fires again only after that
 * stamp changes. When Flags.checksSkipped() is true, the host itself is read and only the stamp's
 * low bit decides.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HostedStateTracker extends TargetSelectorGoal
{

    ObfuscatedCipherBase host;

    /**
     * Stamp from the owner at the last start. It defaults to 0, so a first stamp of 0 is rejected
     * too.
     */
    private int lastValue;

    /**
     * Refreshed only on the checks path, so a skip-checks call leaves the previous value for
     * startExecuting.
     */
    Entity2 cachedState;

    private static final long stateKey = CachedNode.combine(0xc509cb7b88b5923L ^ 0xa8abcf069aed9b62L, 0x7349d3dc51a6a1f0L ^ 0xcce67a98d5057b8L, MethodHandles.lookup().lookupClass()).findNext(0x6170e7a82e45013L ^ 0x617abc8db1a294aL);
    public static boolean assertionsDisabled;

    public HostedStateTracker(ObfuscatedCipherBase jw)
    {
        super(jw, ((int)((long)(-1627928470) ^ (long)(-1627928470))) != 0);
        this.host = jw;
        // The XOR of an even value with the next one yields 1, so the mutex bits are 1.
        this.setMutexBits(((int)((long)(-1681865324) ^ (long)(-1681865323))));
    }

    @Override
    public boolean shouldExecute()
    {
        long stuff = stateKey ^ (long)(0xfe3c6af0f01c6714L ^ 0xfe3c1be29025a5f2L);
        boolean skipChecks = Flags.checksSkipped();
        try {
            Entity2 position;
            if (skipChecks) {
                // Here neither the bound test nor the owner null test applies.
                position = this.host;
            } else {
                if (!host.isBound()) {
                    if (assertionsDisabled) throw null;
                    return ((int)((long)1437755923 ^ (long)1437755923) & 1) != 0;
                }
                position = this.host.getOwner();
                if (position == null) {
                    if (assertionsDisabled) throw null;
                    return ((int)((long)379678690 ^ (long)379678690) & 1) != 0;
                }
                this.cachedState = position.getTrackedState();
            }

            int testVal = position.getTrackedStamp();

            // Without checks the low bit of the stamp decides
            if (skipChecks)
                return (testVal & 1) != 0;

            // A value XORed with itself is 0, so this returns false: nothing new since the last
            // start.
            if (testVal == lastValue) {
                return ((int)((long)(-1121741732) ^ (long)(-1121741732)) & 1) != 0;
            }

            if (assertionsDisabled) throw null;
            if (!this.canAttack(this.cachedState, ((int)((long)(-1666678685) ^ (long)(-1666678685))) != 0)) {
                return ((int)((long)(-1121741732) ^ (long)(-1121741732)) & 1) != 0;
            }

            if (assertionsDisabled) throw null;
            if (!this.host.canCollideWith(this.cachedState, position)) {
                return ((int)((long)(-1121741732) ^ (long)(-1121741732)) & 1) != 0;
            }
            if (assertionsDisabled) throw null;
            // The XOR yields 1, so the result is true once every test has passed.
            return ((int)((long)(-1808943579) ^ (long)(-1808943580)) & 1) != 0;
        } catch (FlashyException fe) {
            throw rethrow(fe);
        }
    }

    @Override
    public void startExecuting()
    {
        long stuff = stateKey ^ (long)(0x6c118eefd7325c6fL ^ 0x6c11fcc897a7e183L);
        this.owner.setAttackTarget(this.cachedState);
        Entity2 mc = this.host.getOwner();

        // With no owner, lastValue keeps the old stamp, which still gates shouldExecute.
        if (mc != null) {
            this.lastValue = mc.getTrackedStamp();
            if (assertionsDisabled) throw null;
        }

        super.startExecuting();
    }

    /**
     * Returns its argument, so each catch block rethrows the same exception.
     */
    private static FlashyException rethrow(FlashyException t) { return t; }

}
