/*
 * Map with case-insensitive String keys: every key is lowercased with toLowerCase in the default
 * locale before it reaches a linked hash map, so iteration follows insertion order. Lookups and
 * removal lowercase name.toString(), so a null name throws NullPointerException. keySet and
 * entrySet return the backing views and expose only lowercased keys. Values are compared as given.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CaseInsensitiveMap implements Map
{
    /**
     * Field name key: this needed a comment, but what the computed constant is for isn't shown, so
     * it carries no description.
     */
    private static final long key = CachedNode.combine(0xe367f2ac5d9d1c1dL ^ 0x1fc75c5145ecfecL, 0xd3e4945c5a243159L ^ 0x2044a672506dc643L, MethodHandles.lookup().lookupClass()).findNext(0x936554938b0b27c7L ^ 0x93650aa8b1e5da99L);
    private final Map entries = Maps.newLinkedHashMap();


    public int size()
    {
        return this.entries.size();
    }

    public Collection values()
    {
        return this.entries.values();
    }

    public Object put(Object name, Object value)
    {
        // Non-String keys fail with ClassCastException here.
        return this.putIgnoreCase((String)name, value);
    }


    public void putAll(Map map)
    {
        long salt = key ^ (0x6d9c102281e3c9ceL ^ 0x6d9c59da3d8e85baL);
        boolean serverSide = Flags.isServerSide();
        Iterator iterator = map.entrySet().iterator();
        // hasNext is asked before every entry, whether the flag is set or not
        boolean checkNext = true;
        for(;;)
        {
            if(checkNext)
            {
                if(!iterator.hasNext())
                {
                    return;
                }
            }

            Map.Entry entry = (Map.Entry)iterator.next();
            // Keys differing only in case land on one entry, and the later value replaces the
            // earlier.
            this.putIgnoreCase((String)entry.getKey(), entry.getValue());
            checkNext = true;
        }
    }

    public Object remove(Object name)
    {
        return this.entries.remove(name.toString().toLowerCase());
    }


    public boolean containsValue(Object value)
    {
        return this.entries.containsValue(value);
    }


    public Object get(Object name)
    {
        return this.entries.get(name.toString().toLowerCase());
    }

    public Set keySet()
    {
        return this.entries.keySet();
    }

    public Set entrySet()
    {
        return this.entries.entrySet();
    }

    public boolean isEmpty()
    {
        return this.entries.isEmpty();
    }

    public boolean containsKey(Object name)
    {
        return this.entries.containsKey(name.toString().toLowerCase());
    }

    public Object putIgnoreCase(String name, Object value)
    {
        return this.entries.put(name.toLowerCase(), value);
    }

    public void clear()
    {
        this.entries.clear();
    }



}
