/*
 * Same range test as the pitch predicate, applied to rotationYaw. The yaw is floored, normalized
 * with Selector.normalizeAngle and checked against minValue and maxValue, both inclusive. When
 * minValue is greater than maxValue, the range is read as crossing the wrap point.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class FloorYRangePredicate implements Predicate {
    private final int maxValue;
    private final int minValue;
    private static final long key;
    private static boolean assertionsOff;

    public boolean matches(Entity m) {
        long mask = key ^ (0xa47e9ed015d9c477L ^ 0xa47e8d5f6060b7a2L);
        boolean assertionsEnabled = Flags.isActive();
        // Math.floor rounds toward negative infinity, so a yaw of -0.2 becomes -1 and not 0.
        int normalizedY = Selector.normalizeAngle((int) Math.floor(m.rotationYaw));
        int angle = this.minValue;
        int maxAngle = this.maxValue;
        if (!assertionsEnabled && angle > maxAngle) {
            // the range wraps around, so either side of it matches
            if (assertionsOff) {
                throw null;
            }
            // For bounds 300 and 60, a yaw of 350 or 10 matches and 200 does not.
            return normalizedY >= this.minValue || normalizedY <= this.maxValue;
        }
        if (!assertionsEnabled) {
            angle = normalizedY;
            maxAngle = this.minValue;
            // Below the lower bound means no match; equal to it passes on to the upper-bound
            // check.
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
     * Lower bound first, upper bound second. A reversed pair is accepted on purpose and means
     * wrap-around.
     */
    FloorYRangePredicate(int i10, int i11) {
        this.minValue = i10;
        this.maxValue = i11;
    }

    static {
        long p1 = (0x81506c7152ccd450L ^ 0xd5be7a90f7a69b06L);
        key = CachedNode.combine(0x128cd52947af74abL ^ 0x17c5f07ff6f3d1a5L, p1, MethodHandles.lookup().lookupClass()).findNext(0xaa4f173cf1fd9960L ^ 0xaa4fed6d78ed06dfL);
    }
}
