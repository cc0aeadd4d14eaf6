/*
 * A path goal that powers its path on start and unpowers it on reset, with a countdown limiting
 * how long it runs. startExecuting sets delay to 20 and calls setPowered with true. Each
 * updateTask subtracts 1 before the superclass update. With checks enabled, canContinueExecuting
 * needs repeating, a positive delay and the superclass's approval; with checks off it returns
 * repeating alone.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class RepeatTask extends AbstractPathGoal
{
	/**
	 * Fixed at construction. It also decides whether resetTask reaches the setPowered(false) call
	 * when checks are enabled.
	 */
	boolean repeating;

    /**
     * Counts down on every update; the task may only continue while it is positive.
     */
    int delay;

    private static final long stateKey = CachedNode.combine(0x563dba2e9b2de12bL ^ 0x8c2e1933a122518fL, 0x3b75f7e8363cfb87L ^ 0xbf5cd281b999af4bL, MethodHandles.lookup().lookupClass()).findNext(0x91a1bfd16139cb9dL ^ 0x91a1fc2fff71df91L);
    public static boolean assertionsDisabled;

    public RepeatTask(LivingCreature creature, boolean repeating)
    {
        super(creature);
        this.owner = creature;
        this.repeating = repeating;
    }

    @Override
    public void startExecuting()
    {
        // The two values differ only in their low five bits, and the XOR is 20. After 20
        // updateTask calls the delay reaches 0.
        this.delay = (int)((long)(-227603920) ^ (long)-227603932);
        // The third argument evaluates to true; resetTask passes false in the same position.
        this.path.setPowered(this.owner.world, this.position, ((int)((long)85260596 ^ (long)85260597)) != 0);
    }

    @Override
    public void updateTask()
    {
        // Subtracts 1.
        this.delay -= ((int)((long)(-880215679) ^ (long)-880215680));
        super.updateTask();
    }

    @Override
    public void resetTask()
    {
        long stuff = stateKey ^ (long)(0x4f814951f4750d3aL ^ 0x4f811bf519b1bc8eL);
        try {
            // A repeating task keeps its state when checks are enabled
            if (Flags.checksEnabled()) {
                // With checks on, a non-repeating task returns here, so the path is left powered.
                if (!this.repeating)
                    return;

                if (assertionsDisabled) throw null;
            }
        } catch (FlashyException fe) {
            throw rethrow(fe);
        }
        // Reached with checks off or for a repeating task; passes false.
        this.path.setPowered(this.owner.world, this.position, ((int)((long)1038734909 ^ (long)1038734909)) != 0);
    }

    @Override
    public boolean canContinueExecuting()
    {
        long stuff = stateKey ^ (long)(0xaca788d1668463dfL ^ 0xaca7fca851311ea4L);
        boolean checks = Flags.checksEnabled();
        try {
            // Delay and superclass state are ignored here.
            if (!checks)
                return this.repeating;

            if (!repeating)
                return ((int)((long)-857410200 ^ (long)-857410200)) != 0;

            if (assertionsDisabled) throw null;
            // A delay of 0 or below ends the task even when it repeats.
            if (this.delay <= 0)
                return ((int)((long)-857410200 ^ (long)-857410200)) != 0;

            if (!super.canContinueExecuting())
                return ((int)((long)-857410200 ^ (long)-857410200)) != 0;

            return ((int)((long)(-427436221) ^ (long)(-427436222))) != 0;
        } catch (FlashyException fe) {
            throw rethrow(fe);
        }
    }

    private static FlashyException rethrow(FlashyException t) { return t; }

}
