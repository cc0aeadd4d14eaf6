/*
 * Weighted selection over collections of WeightedItem. pickRandom gets the total from totalWeight,
 * pickIndexed turns that total into an index, and selectByWeight walks the collection subtracting
 * each weight until the index drops below zero. The index maps to an item only through iteration
 * order, so both passes over the collection need the same order. Every element must be a
 * WeightedItem, or the casts throw ClassCastException.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class WeightedRandom {

    private static boolean assertionsOff;
    private static final long cipherKey;

    static {
        cipherKey = CachedNode.combine(0x2d9e24dd7858757cL ^ 0xc6d8d37f148ad493L, 0x9cb456d5cf27ed63L ^ 0x5821760fe00f50a8L, MethodHandles.lookup().lookupClass()).findNext(0x673150660d9a0694L ^ 0x6731733837bd0ff2L);
    }

    public static WeightedItem pickRandom(Random random, Collection collection) {
        return WeightedRandom.pickIndexed(random, collection, WeightedRandom.totalWeight(collection));
    }

    /**
     * For example, weights 3, 1, 6 total 10; with the flag clear, an empty collection makes the
     * first next() throw NoSuchElementException.
     */
    public static int totalWeight(Collection collection) {
        long l = cipherKey ^ (0x413149a8fcd38a4bL ^ 0x4131729cedcb93e2L);
        boolean bl = Flags.isActive();
        int n = 0;
        Iterator iterator = collection.iterator();
        // with the flag clear the first element is read without a hasNext check
        boolean bl2 = bl;
        while (true) {
            if (bl2) {
                if (!iterator.hasNext()) {
                    return n;
                }
                bl2 = false;
                continue;
            }
            n += ((WeightedItem) iterator.next()).weight;
            bl2 = true;
        }
    }

    public static WeightedItem pickIndexed(Random random, Collection collection, int n) {
        long l = cipherKey ^ (0xb9267d20abccaa19L ^ 0xb9264b26eab281e1L);
        boolean bl = Flags.isFlagSet();
        // Starts as the given value and is replaced only when a random index is drawn.
        int n2 = n;
        // with the flag set the given value is used directly instead of a random one
        if (!bl) {
            try {
                // The total must be positive before drawing, because Random.nextInt rejects a
                // bound of zero or less.
                if (n <= 0) {
                    if (assertionsOff) {
                        throw null;
                    }
                    throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                throw WeightedRandom.rethrow(illegalArgumentException);
            }
            // Uniform index from 0 to n-1, which selectByWeight maps onto an item.
            n2 = random.nextInt(n);
        }
        return WeightedRandom.selectByWeight(collection, n2);
    }

    /**
     * For example, with weights 3, 1, 6, index 3 gives 3-3=0, which is not negative, then 0-1=-1,
     * so the second item is picked; indices 0..2 pick the first and 4..9 pick the third. An item
     * of weight zero is never picked, and null comes back when the index is at least the total.
     */
    public static WeightedItem selectByWeight(Collection collection, int n) {
        long l = cipherKey ^ (0xd7cb4ca764533c13L ^ 0xd7cb40b26792fd26L);
        boolean bl = Flags.isActive();
        Iterator iterator = collection.iterator();
        // with the flag clear the first element is read without a hasNext check
        boolean bl2 = bl;
        while (true) {
            if (bl2) {
                if (!iterator.hasNext()) {
                    return null;
                }
                bl2 = false;
                continue;
            }
            WeightedItem weightedItem = (WeightedItem) iterator.next();
            n -= weightedItem.weight;
            if (n < 0) {
                return weightedItem;
            }
            bl2 = true;
        }
    }

    /**
     * Returns the exception unchanged so pickIndexed can write throw rethrow(e).
     */
    private static IllegalArgumentException rethrow(IllegalArgumentException illegalArgumentException) {
        return illegalArgumentException;
    }
}
