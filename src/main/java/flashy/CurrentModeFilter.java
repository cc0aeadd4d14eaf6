/*
 * Guava Predicate that accepts a ModeSlot when its mode equals the owner block's getMode().
 * Because the mode is read on every call, the result follows the owner's current mode rather than
 * a copy taken at construction. apply casts its argument, so anything that is not a ModeSlot
 * throws ClassCastException.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class CurrentModeFilter
    implements Predicate
{
	private static final long seed = CachedNode.combine(0x55c8dc568803ef97L ^ 0xd5ca372cfc483d33L, 0xd036eaaecfdb0c94L ^ 0x551d0ad603294b59L, MethodHandles.lookup().lookupClass()).findNext(0x48ebe98186bff7a8L ^ 0x48eb236251b559d9L);
	/**
	 * Set once by the constructor and read on every test.
	 */
	final AbstractModeSelector owner;

    public @Override boolean apply(Object x$0)
    {
        return matchesCurrentMode((ModeSlot)x$0);
    }

    public boolean matchesCurrentMode(ModeSlot slot)
    {
	long key = seed ^ (0x9106d61fb00ca6ceL ^ 0x9106b278191b1222L);
        try
        {
        if(slot.mode() == owner.getMode())
            return true;
        }
        catch(FlashyException ex)
        {
            throw passThrough(ex);
        }
        return false;
    }

    CurrentModeFilter(AbstractModeSelector m)
    {
        owner = m;
    }

    private static FlashyException passThrough(FlashyException ex)
    {
        return ex;
    }
}
