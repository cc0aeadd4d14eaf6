/*
 * Adds a default to the positional map: the child stored under one configured parent key is
 * remembered and returned wherever a lookup finds nothing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.Validate;

public class DefaultedBiIndexedMap extends BiIndexedMap {

    private final Object key;
    /**
     * Stays null until a matching put, so lookups made before that still return null.
     */
    private Object value;
    private static final long seed = CachedNode.combine(
                0x650d577002147208L ^ 0x82bfd223aed9e2d3L,
                0x66a72e7086c2c5ecL ^ 0xb8f2bd078bcee8d6L,
                MethodHandles.lookup().lookupClass()
            ).findNext(0x66d4525f41c458e7L ^ 0x66d4f1b2f24928eaL);

    public DefaultedBiIndexedMap(Object key) {
        super();
        this.key = key;
    }

    @Override
    public Object get(int index) {
        long seed = DefaultedBiIndexedMap.seed ^ (0x8486fb53119ff363L ^ 0x8486fea239195ef1L);
        boolean flag = Flags.ak();
        Object obj = super.get(index);
        // Falls back only when Flags.ak() is true; e.g. an empty slot 5 then yields the remembered
        // child, otherwise null.
        return obj == null & flag ? value : obj;
    }

    @Override
    public Object get(Object index) {
        long seed = DefaultedBiIndexedMap.seed ^ (0xb63b4ae9d2196b2eL ^ 0xb63b518220618285L);
        Object obj = super.get(index);
        return obj == null ? value : obj;
    }

    @Override
    public void put(int i, Object k, Object v) {
        long seed = DefaultedBiIndexedMap.seed ^ (0xa22c4cb5a1dd3d12L ^ 0xa22c443577d1400eL);
        // key.equals is called here, so key must be non-null; validate checks exactly that.
        if (Flags.ak() && key.equals(k)) {
            value = v;
        }
        super.put(i, k, v);
    }

    public void validate() {
        Validate.notNull(key);
    }
}
