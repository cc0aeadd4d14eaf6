/*
 * Holds one rule read from JSON: a resource locator, a block rotation span, an enabled flag and a
 * priority, each in a final field set once by the constructor. Equality and hashing cover the
 * locator, span and flag but never the priority, so rules that differ only in priority are equal
 * and share a hash.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Rule {

    public ResourceLocation getLocator() {
        return locator;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * With Flags.flagOne() true the argument is cast with no identity or type check and only the
     * locators are compared; otherwise identity, type, locator, span (by reference) and enabled
     * flag are checked in that order.
     */
    @Override
    public boolean equals(Object obj) {
        long l = seed ^ (0x87f5ff5ebee7048aL ^ 0x87f5c3f208231fa3L);
        boolean flag = Flags.flagOne();
        Object target = this;
        if (!flag) {
            if (target == obj) {
                if (assertionsOff) {
                    throw null;
                }
                return true;
            }
            target = obj;
            if (!(target instanceof Rule)) {
                if (assertionsOff) {
                    throw null;
                }
                return false;
            }
        }
        Rule other = (Rule) target;
        boolean same = locator.equals(other.locator);
        if (flag) {
            return same;
        }
        if (!same) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        if (span != other.span) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (assertionsOff) {
            throw null;
        }
        return true;
    }

    public int getPriority() {
        return priority;
    }

    public Rule(ResourceLocation locator, BlockRotation span, boolean enabled, int priority) {
        this.locator = locator;
        this.span = span;
        this.enabled = enabled;
        this.priority = priority;
    }

    public BlockRotation getSpan() {
        return span;
    }

    /**
     * Mixes locator, span (0 when null) and enabled flag by 31; for example a locator hash of 2, a
     * null span and enabled true give 31 * (31 * 2 + 0) + 1 = 1923.
     */
    @Override
    public int hashCode() {
        long l = seed ^ (0xde2e34ff5e45370eL ^ 0xde2e2a5ad5acc089L);
        int result = 31 * locator.hashCode() + (span != null ? span.hashCode() : 0);
        return 31 * result + (enabled ? 1 : 0);
    }

    private static FlashyException passThrough(FlashyException exception) {
        return exception;
    }

    private final boolean enabled;
    private static boolean assertionsOff;
    private final int priority;
    private final ResourceLocation locator;
    private final BlockRotation span;
    private static final long seed = CachedNode.open(0xc60e81b61c7e81e0L ^ 0x1c9387a5e545e5c7L, 0x32986423b96f058aL ^ 0xdf9082bad368b666L, MethodHandles.lookup().lookupClass()).derive(0x95d911819bbfa884L ^ 0x95d9cbd964451c19L);

}
