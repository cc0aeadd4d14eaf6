/*
 * Declares a state that reports a block type, a set of keys and a map of property values;
 * withValue and without return a BindingState rather than changing this one.
 */
package flashy;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;

public interface BindingState {
   BindingState withValue(Property2 property, Comparable value);

   Block getType();

   /**
    * Falls back to getType unless an implementation overrides it.
    */
   default Block getMaterial() { return this.getType(); }

   Collection getKeys();

   default boolean isValid() {
      return this.getType().isValid();
   }

   BindingState without(Property2 property);

   ImmutableMap getValues();

   Comparable getValue(Property2 property);
}
