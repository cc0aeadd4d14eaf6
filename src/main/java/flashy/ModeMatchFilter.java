/*
 * Guava Predicate that accepts a ModeSlot whose mode equals a Mode fixed at construction. Unlike
 * CurrentModeFilter, it needs no block instance.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class ModeMatchFilter
    implements Predicate
{
	private final Mode mode;
	private static final long seed = CachedNode.combine(0xef945194a95e492eL ^ 0xfa72609f2d3fd0bfL, 0xdc74485d58351874L ^ 0xd619bf2c2ef4f5dbL, MethodHandles.lookup().lookupClass()).findNext(0x7d91e969ae4c860L ^ 0x7d980a9c21acf46L);

    public @Override boolean apply(Object x$0)
    {
        return matchesMode((ModeSlot)x$0);
    }

    ModeMatchFilter(Mode m)
    {
        mode = m;
    }

    /**
     * Compares the modes by reference, which for enum constants is the same as equality.
     */
    public boolean matchesMode(ModeSlot slot)
    {
	long key = seed ^ (0xc566a46f675f456dL ^ 0xc566a8fcb3bd80c2L);
        try
        {
        if(slot.mode() == mode)
            return true;
        }
        catch(FlashyException ex)
        {
            // A FlashyException is rethrown unchanged; passThrough only returns it.
            throw passThrough(ex);
        }
        return false;
    }

    private static FlashyException passThrough(FlashyException ex)
    {
        return ex;
    }
}
