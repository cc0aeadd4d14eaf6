/*
 * Pre-boxes the integers from zero up to the cache size once, so that valueOf can hand out shared
 * Integer instances for small values. Values outside that range get a fresh Integer on each call.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class IntegerCache {

    static {
        // Runs when the class is initialized and fills the cache before any valueOf call can read
        // it.
        cache = createCache((int) (-1208819095 ^ -1208814999L));
    }

    private static final Integer[] cache;
    private static final int cacheSize = 4096;
    private static final long key = KeyDeriver.forClass(0xdca9c1e767b8ab0eL ^ 0xb713c69b2e4e03f3L, 0x9bbd08d4531b9e72L ^ 0x9ebab96cad3e4715L, MethodHandles.lookup().lookupClass()).derive(0x10e8f36dccdef70fL ^ 0x10e8c0a8a62297c7L);

    // Values below the cache size come from the shared cache, others are boxed anew.
    public static Integer valueOf(int n) {
        long localKey = IntegerCache.key ^ 0x966fcc5fcd0c0302L ^ 0x966fa84e26edad07L;
        boolean signChecked = Flags.isSignChecked();
        try {
            // When the flag is set, negative values get a fresh Integer before the array is
            // indexed.
            if (signChecked) {
                if (n < 0) {
                    return new Integer(n);
                }

                if (assertionsOff) {
                    throw null;
                }
            }
            // For example, valueOf(10) returns the same object on every call, but each
            // valueOf(5000) call returns a distinct one.
            if (n < (int) (1619861967 ^ 1619866063L)) {
                Integer cached = cache[n];
                if (assertionsOff) {
                    throw null;
                }
                return cached;
            }
        } catch (GameException e) {
            throw rethrow(e);
        }
        return new Integer(n);
    }

    private static GameException rethrow(GameException ex) {
        return ex;
    }

    private static Integer[] createCache(int n) {
        Integer[] array = new Integer[n];

        int i = (int) (1144187370 ^ 1144187370L);
        if (assertionsOff) {
            throw null;
        }
        while (true) {
            try {
                if (i >= n) {
                    return array;
                }
            } catch (GameException e) {
                throw rethrow(e);
            }
            // Slot i holds Integer(i), so cache[n] always boxes n.
            array[i] = new Integer(i);
            ++i;
        }
    }

    private static boolean assertionsOff;
}
