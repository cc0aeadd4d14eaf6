/*
 * Serializer whose entry for each block state pairs a prefix with the joined remaining properties.
 * The prefix is the block's registry name, or the formatted value of the chosen key property, with
 * the label appended when one is set. The key property and every property in children are removed
 * from a copy of the values before join, so they never appear in the second text.
 */
package flashy;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandlerSpec extends AbstractSerializer {
    private final String separator;
    private final Property2 key;
    private final List children;
    
    @Override
    protected Result createEntry(BindingState state) {
    	 // A copy, so the removals below leave the state's own values untouched.
    	 Map map = Maps.newLinkedHashMap(state.getValues());
    	 String s;
    	 if(key == null)
            s = ((ResourceLocation)Block.REGISTRY.getKey(state.getType())).toString();
         else
            s = key.format((Comparable)map.remove(key));
         if(separator != null)
            s = (new StringBuilder(String.valueOf(s))).append(separator).toString();
         // the listed properties are left out of the joined text
         for(Iterator iterator = children.iterator(); iterator.hasNext(); map.remove(iterator.next()));
         return new Result(s, join(map));
    }

    HandlerSpec(Property2 key1, String s, List list)
    {
        key = key1;
        separator = s;
        children = list;
    }
}
