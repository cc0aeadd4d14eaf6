/*
 * A Guava predicate that decides which WoodType values the kindKey property in CipheredBlock
 * accepts. apply casts its argument to WoodType and defers to matches. The answer depends on the
 * index and on Flags.filterFlag().
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class CipheredPredicate
implements Predicate {
    private static boolean assertionsOff;
    private static final long seed = KeyDerivation.forClass(0xec7578dd472abb5aL ^ 0x96d09aef2a44e95L, 0xa7d19a8074258358L ^ 0x778258ccd7756ff4L, MethodHandles.lookup().lookupClass()).derive(0x1edeba66c911ffc6L ^ 0x1edebd4394805b40L);

    @Override
    public boolean apply(Object object) {
        // A value that is not a WoodType fails this cast with a ClassCastException.
        return this.matches((WoodType)object);
    }

    private static FlashyException checkThrowable(FlashyException flashyException) {
        return flashyException;
    }

    public boolean matches(WoodType variant) {
        long l = seed ^ 0xf1ab6313360d070L ^ 0xf1aadcb3b88a482L;
        boolean bl = false;
        bl = Flags.filterFlag();
        try {
            boolean bl2 = bl;
            try {
                int n = variant.getIndex();
                // With the flag off, the predicate accepts exactly the kinds whose index is odd.
                if (!bl2) return (n & 1) != 0;
                if (n < (int)((long)508103007 ^ (long)508103003)) {
                    // With the flag on, an index below the threshold is set to zero, so those
                    // kinds are rejected.
                    n = (int)((long)2086211422 ^ (long)2086211422);
                    return (n & 1) != 0;
                }
            }
            catch (FlashyException flashyException) {
                throw CipheredPredicate.checkThrowable(flashyException);
            }
            if (assertionsOff) throw null;
            return ((int)((long)-1757163620 ^ (long)-1757163619) & 1) != 0;
        }
        catch (FlashyException flashyException) {
            throw CipheredPredicate.checkThrowable(flashyException);
        }
    }
}
