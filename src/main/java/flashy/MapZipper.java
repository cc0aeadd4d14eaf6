/*
 * Pairs keys with values by position and puts each pair into a map; zipToMap supplies a new
 * LinkedHashMap so pairs keep their iteration order, and a repeated key keeps only its last value.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class MapZipper {
    private static boolean assertionsDisabled;
    private static final long decodeKey = KeyDecoder.forClass(0x438c9b06e7a90e3cL ^ 0x56f0be85aff337a1L,
            0xfdd9cb07a99c2a60L ^ 0xffa2a80111a6e8e6L, MethodHandles.lookup().lookupClass())
            .decode(0x676c016238747ee0L ^ 0x676cae342889b8cbL);

    public static Map zipToMap(Iterable keys, Iterable values) {
        return zipInto(keys, values, Maps.newLinkedHashMap());
    }

    /**
     * Returns the exception unchanged so that a catch block can write throw rethrow(ex).
     */
    private static NoSuchElementException rethrow(NoSuchElementException ex) {
        return ex;
    }

    @SuppressWarnings("unchecked")
    public static Map zipInto(Iterable keys, Iterable values, Map map) {
        boolean alternate = Flags.alternate();
        Iterator vs = values.iterator();
        Iterator ks = keys.iterator();
        // With the flag set, the first key is taken without checking hasNext.
        boolean check = !alternate;
        while (true) {
            Object key;
            if (check && !ks.hasNext()) {
                if (!alternate) {
                    // The keys ran out first: leftover values raise NoSuchElementException, while
                    // equal lengths return the filled map.
                    if (vs.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return map;
                }
                key = vs;
            } else {
                try {
                    key = ks.next();
                } catch (NoSuchElementException ex) {
                    throw rethrow(ex);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            // If the values run out before the keys, vs.next() throws NoSuchElementException.
            map.put(key, vs.next());
            // From the second pair on, hasNext is always checked before a key is taken.
            check = true;
        }
    }
}
