/*
 * Holds objects at explicit integer positions in a growable list, with an identity-keyed map
 * giving each object's position back. put grows the list with null gaps as needed, get and indexOf
 * read positions, and iteration walks the list in order, skipping the gaps.
 */
package flashy;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public class OrderedIdentityList implements Iterated {
    private final List items;
    /**
     * Keyed by identity, so two equal but distinct objects get separate positions.
     */
    private final IdentityHashMap indexMap = new IdentityHashMap(512);
    private static final long key = CachedNode.combine(0x54953c9d3df58108L ^ 0x43efbaa015eb9768L, 0xe11183092fb89eccL ^ 0x85f25480b6813649L, MethodHandles.lookup().lookupClass()).findNext(0x9790be1b26c480e0L ^ 0x979055644ac494a0L);
    
    public OrderedIdentityList() {
        items = Lists.newArrayList();
    }

    @Override
    public Iterator iterator() {
        return Iterators.filter(items.iterator(), Predicates.notNull());
    }

    public List getItems() {
        return this.items;
    }

    public void put(Object obj, int index) {
        long key = OrderedIdentityList.key ^ (0x59b1ad080dc11fb9L ^ 0x59b1e5e66f7af71aL);
        boolean getFlag = Flags.al();
        indexMap.put(obj, index);
        if (getFlag) {
            // with the flag set the list is padded with nulls without end
            while (true) {
                items.add(null);
            }
        }
        // Pads so that index becomes valid; e.g. from empty, put(x, 3) adds four nulls before
        // setting slot 3.
        while (items.size() <= index) {
            items.add(null);
        }
        items.set(index, obj);
    }

    public int indexOf(Object obj) {
        long key = OrderedIdentityList.key ^ (0xc25882cc81fb8a2fL ^ 0xc258f97ce862ac1dL);
        Integer index = (Integer) indexMap.get(obj);
        // -1 means the object was never put.
        return index == null ? -1 : index;
    }

    final public Object get(int index) {
        long key = OrderedIdentityList.key ^ (0x496e0b693a4a27b1L ^ 0x496e4ada5319494dL);
        boolean flag = Flags.al();
        Object val;
        // with the flag set a negative index is not rejected up front
        val = (flag | index >= 0) & (index < items.size()) ? items.get(index) : null;
        return val;
    }

}
