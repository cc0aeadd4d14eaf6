/*
 * Pairs a two-way map from parent to child with a positional list of children, so a child is
 * reachable from its parent, its parent from the child, and the child from its slot; iteration
 * yields children in slot order, skipping empty slots.
 */
package flashy;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Iterator;
import java.util.Map;

public class BiIndexedMap extends AbstractStore implements Iterated {

    protected final Map inverse;
    protected final OrderedIdentityList entries = new OrderedIdentityList();

    public BiIndexedMap() {
        // Inverse view of the inherited map; the cast relies on createMap supplying a HashBiMap.
        inverse = ((BiMap) map).inverse();
    }

    public int indexOf(Object key) {
        return entries.indexOf(key);
    }
    
    @Override
    public Iterator iterator() {
        return entries.iterator();
    }
    
    @Override
    protected Map createMap() {
        return HashBiMap.create();
    }

    public void put(int index, Object parent, Object child) {
        entries.put(child, index);
        this.put(parent, child);
    }

    public Object lookupKey(Object value) {
        return inverse.get(value);
    }

    public Object get(int index) {
        return entries.get(index);
    }

}
