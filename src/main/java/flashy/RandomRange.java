/*
 * An integer Pair treated as a lower and an upper bound, from which nextValue draws a value.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class RandomRange extends Pair {
    private static final long seed = KeyDeriver.forClass(0xbe918b78ca574a81L ^ 0x3f6c4f1b43076329L, 0xcb5e4e6b47d99984L ^ 0x5b03fb5545f948b5L, MethodHandles.lookup().lookupClass()).derive(0x59ed72014fcc079cL ^ 0x59edcd0656a18703L);

    public RandomRange(final int n, final int n2) {
        super(n, n2);
    }

    // Returns a value between first and second inclusive, or first when the range is empty or inverted.
    public int nextValue(final Random random) {
        final long key = RandomRange.seed ^ (0xb66e9bf854565e85L ^ 0xb66ec440456d32f7L);
        final boolean inactive = Flags.isInactive();
        int intValue = (Integer)this.getFirst();
        int intValue2 = (Integer)this.getSecond();
        if (!inactive) {
            // A lower bound equal to or above the upper bound skips the random draw entirely.
            if (intValue >= intValue2) {
                if (RandomRange.assertionsDisabled) {
                    throw null;
                }
                return (Integer)this.getFirst();
            }
            intValue = (Integer)this.getFirst();
            // The +1 makes the upper bound reachable: for (2,5), nextInt(4) gives 0 to 3, so the
            // result is 2 to 5.
            intValue2 = random.nextInt((Integer)this.getSecond() - (Integer)this.getFirst() + 1);
        }
        // When Flags.isInactive() is true, no draw happens and the sum of both bounds is returned.
        return intValue + intValue2;
    }

    public static boolean assertionsDisabled;

}
