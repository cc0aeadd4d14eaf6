/*
 * Tests whether an entity's pitch lies in the inclusive range minValue to maxValue. The pitch is
 * floored to an int and passed through Selector.normalizeAngle before the test. A range whose min
 * exceeds its max is treated as wrapping around, and either side of it matches.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class FloorXRangePredicate implements Predicate {
    private static boolean assertionsOff;
    private final int maxValue;
    private final int minValue;
    private static final long key;

    public boolean matches(Entity m) {
        long mask = key ^ (0xe3ac4e92210cd984L ^ 0xe3ac5cf75e80fdfaL);
        boolean assertionsEnabled = Flags.isActive();
        // Flooring before the cast matters for negative values: -0.5 floors to -1, whereas a plain
        // int cast would give 0.
        int normalizedAngle = Selector.normalizeAngle((int) Math.floor(m.rotationPitch));
        int angle = this.minValue;
        int maxAngle = this.maxValue;
        if (!assertionsEnabled && angle > maxAngle) {
            // the range wraps around, so either side of it matches
            if (assertionsOff) {
                throw null;
            }
            // With min 270 and max 90, the values 300 and 45 match and 180 does not.
            return normalizedAngle >= this.minValue || normalizedAngle <= this.maxValue;
        }
        // Ordinary range with both ends inclusive: for min 10 and max 50, the values 10 and 50
        // match and 51 does not.
        if (!assertionsEnabled) {
            angle = normalizedAngle;
            maxAngle = this.minValue;
            if (angle < maxAngle) {
                return false;
            }
            if (assertionsOff) {
                throw null;
            }
            maxAngle = this.maxValue;
        }
        if (angle > maxAngle) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        return true;
    }

    @Override
    public boolean apply(Object obj) {
        return matches((Entity) obj);
    }

    /**
     * The first argument is the lower bound and the second the upper. Passing a first value
     * greater than the second selects the wrap-around case.
     */
    FloorXRangePredicate(int i10, int i11) {
        this.minValue = i10;
        this.maxValue = i11;
    }

    static {
        long p1 = (0xf7f58fa3a2abac05L ^ 0x62e09f8c0fbed1acL);
        key = CachedNode.combine(0x2213caed7afdd239L ^ 0x61db2a5bbc7d26dbL, p1, MethodHandles.lookup().lookupClass()).findNext(0xf4dc3316eaab25fbL ^ 0xf4dcf1301a9914d0L);
    }
}
