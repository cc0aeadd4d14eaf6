/*
 * Works like a target goal gated on a watched stamp. It compares the host owner's stamp with the
 * one recorded at the last start, and makes the watched state the attack target. The condition is
 * inverted relative to a skip flag: when Flags.checksEnabled() is false, the host itself is read
 * and the stamp's low bit alone decides. When checks are on, shouldExecute needs a bound host, a
 * non-null owner, a changed stamp, canAttack and canCollideWith. It caches the watched state,
 * which startExecuting then consumes while storing the new stamp.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HostedStateWatcher extends TargetSelectorGoal
{

    ObfuscatedCipherBase host;

    /**
     * Holds 0 until the first start, so an owner stamp of 0 cannot trigger the goal before then.
     */
    private int lastValue;

    /**
     * Set only when checks are enabled; with checks off, startExecuting reuses whatever was cached
     * before.
     */
    Entity2 cachedState;

    private static final long stateKey = CachedNode.combine(0x920c56c96febdc37L ^ 0x9a1d8c4f330c0cb7L, 0x9da2392e8492a0c6L ^ 0xf7b26d8c10b33fd0L, MethodHandles.lookup().lookupClass()).findNext(0x7a52780dae669db6L ^ 0x7a5257ecfcdd3256L);
    public static boolean assertionsDisabled;

    public HostedStateWatcher(ObfuscatedCipherBase jw)
    {
        super(jw, ((int)((long)(-1824575707) ^ (long)(-1824575707))) != 0);
        this.host = jw;
        // Mutex bits evaluate to 1.
        this.setMutexBits(((int)((long)(-1931116577) ^ (long)(-1931116578))));
    }

    @Override
    public boolean shouldExecute()
    {
        long stuff = stateKey ^ (long)(0x5f57b7b1c116bfbbL ^ 0x5f57a18c80a99e22L);
        boolean checks = Flags.checksEnabled();
        try {
            Entity2 position;
            if (!checks) {
                // With checks off, the host stands in for the owner and the cached state is left
                // untouched.
                position = this.host;
            } else {
                if (!host.isBound()) {
                    if (assertionsDisabled) throw null;
                    return ((int)((long)(-2054285522) ^ (long)(-2054285522)) & 1) != 0;
                }
                position = this.host.getOwner();
                if (position == null) {
                    if (assertionsDisabled) throw null;
                    return ((int)((long)(-840616242) ^ (long)(-840616242)) & 1) != 0;
                }
                this.cachedState = position.getWatchedState();
            }

            int testVal = position.getWatchedStamp();

            // Without checks the low bit of the stamp decides
            if (!checks)
                return (testVal & 1) != 0;

            // Unchanged stamp: returns false.
            if (testVal == lastValue) {
                return ((int)((long)(-546541409) ^ (long)(-546541409)) & 1) != 0;
            }

            if (assertionsDisabled) throw null;
            // canAttack receives false as its second argument; a refusal rejects the goal.
            if (!this.canAttack(this.cachedState, ((int)((long)939659116 ^ (long)939659116)) != 0)) {
                return ((int)((long)(-546541409) ^ (long)(-546541409)) & 1) != 0;
            }

            if (assertionsDisabled) throw null;
            if (!this.host.canCollideWith(this.cachedState, position)) {
                return ((int)((long)(-546541409) ^ (long)(-546541409)) & 1) != 0;
            }
            if (assertionsDisabled) throw null;
            // Evaluates to true.
            return ((int)((long)(-1159787064) ^ (long)(-1159787063)) & 1) != 0;
        } catch (FlashyException fe) {
            throw rethrow(fe);
        }
    }

    @Override
    public void startExecuting()
    {
        long stuff = stateKey ^ (long)(0xfef165f579c10eb8L ^ 0xfef170fd18d2502bL);
        this.owner.setAttackTarget(this.cachedState);
        Entity2 mc = this.host.getOwner();

        if (mc != null) {
            // Stored so the next shouldExecute stays false until the watched stamp moves on.
            this.lastValue = mc.getWatchedStamp();
            if (assertionsDisabled) throw null;
        }

        super.startExecuting();
    }

    private static FlashyException rethrow(FlashyException t) { return t; }

}
