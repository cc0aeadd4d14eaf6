/*
 * Keeps entries in a hash map that the AbstractStore base obtains through createStorage, so the
 * map can be emptied or filled here.
 */
package flashy;

import com.google.common.collect.Maps;

import java.util.Map;

public class ResourceCache
extends AbstractStore {

    public static boolean $assertionsDisabled$$;
    private Map entries;

    @Override
    protected Map createStorage() {
        this.entries = Maps.newHashMap();
        return this.entries;
    }

    /**
     * This needs createStorage to have run first, because entries is only assigned there.
     */
    public void clear() {
        this.entries.clear();
    }

    public void addEntry(CacheEntry2 cacheEntry2) {
        this.addEntry(cacheEntry2.getKey(), cacheEntry2);
    }
}
