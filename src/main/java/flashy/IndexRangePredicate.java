/*
 * Tests an integer value read from an entity through a fixed accessor against optional lower and
 * upper bounds. The constructor pairs each bound with a switch. index gates the minValue check and
 * fallbackIndex gates the maxValue check, so a negative switch leaves its bound open. Both bounds
 * are inclusive when active.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class IndexRangePredicate implements Predicate {
    private final int index;
    private static final long key;
    private final Vector32 accessor;
    private static boolean assertionsOff;
    private final int minValue;
    private final int maxValue;
    private final int fallbackIndex;

    public boolean matches(Entity m) {
        long mask = key ^ (0x5c1453ddf4dab348L ^ 0x5c1441c1f518a19aL);
        boolean checks = Flags.isEnabled();
        // The value is read once and reused for both bound checks.
        int value = (int) m.getValue(this.accessor);
        int idx = this.index;
        if (!checks) {
            return (idx & 1) != 0;
        }
        // a negative index leaves the matching bound unchecked
        if (idx >= 0) {
            if (assertionsOff) {
                throw null;
            }
            if (value < this.minValue) {
                return false;
            }
        }
        // The upper bound has its own switch, separate from the lower one.
        idx = this.fallbackIndex;
        if (assertionsOff) {
            throw null;
        }
        // Example: min 3, max 7, index 0, fallbackIndex -1. The value 2 fails the lower bound, and
        // 10 passes because the upper bound is off.
        if (idx >= 0 && value > this.maxValue) {
            return false;
        }
        return true;
    }

    @Override
    public boolean apply(Object obj) {
        return matches((Entity) obj);
    }

    /**
     * Argument order puts each switch just before its bound: index before minValue, fallbackIndex
     * before maxValue.
     */
    IndexRangePredicate(Vector32 accessor, int index, int minValue, int fallbackIndex, int maxValue) {
        this.accessor = accessor;
        this.index = index;
        this.minValue = minValue;
        this.fallbackIndex = fallbackIndex;
        this.maxValue = maxValue;
    }

    static {
        long p1 = (0x2a3a547b6e04532L ^ 0x8cefba13fb484c14L);
        long p2 = (0xe319040ea2564dccL ^ 0xbe3a2075670196ceL);
        long p3 = 0x6086cf4b2df7a6dcL ^ 0x60863d98b3930c1eL;
        key = CachedNode.combine(p1, p2, MethodHandles.lookup().lookupClass()).findNext(p3);
    }
}
