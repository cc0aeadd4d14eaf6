/*
 * Wraps the store so that a null lookup result is replaced by a fixed fallback object given at
 * construction.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FallbackMap extends AbstractStore {
    private final Object fallback;
    private static final long key = CachedNode.combine(0xff0297f9d3c4470eL ^ 0xe46979c309414c32L, 0x364bdd7ea2aab708L ^ 0x7dc95e3ec2a4e6dfL, MethodHandles.lookup().lookupClass()).findNext(0xbfded23dc15017e5L ^ 0xbfdec167f85188a0L);

    public FallbackMap(Object fallback) {
        this.fallback = fallback;
    }

    @Override
    public Object get(Object key) {
        long key2 = FallbackMap.key ^ (0x95a189fcd0e5d2a3L ^ 0x95a1c63d3e2f6ac1L);
        boolean flag = Flags.al();
        Object val = super.get(key);
        // The fallback is used only while Flags.al() is false; with it true, null is returned as
        // stored.
        return (val == null & !flag) ? fallback : val;
    }
}
