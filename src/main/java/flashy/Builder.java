/*
 * Fluent builder that collects an optional key property, a label and properties to omit, then
 * passes them unchanged to the HandlerSpec constructor. Each setter returns this so calls chain;
 * every spec built from one Builder holds the same keys list.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class Builder {
    private Property2 key;
    private String label;
    private final List keys = Lists.newArrayList();

    public Builder()
    {
    }

    public Builder setKey(Property2 property)
    {
        key = property;
        return this;
    }

    public HandlerSpec build()
    {
        return new HandlerSpec(key, label, keys);
    }

    public Builder addKeys(Property2[] as)
    {
        Collections.addAll(keys, as);
        return this;
    }

    public Builder setLabel(String label1)
    {
        label = label1;
        return this;
    }
}
