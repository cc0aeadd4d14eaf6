/*
 * Declares a named property with a value type, a set of allowed values and a string form for each
 * value.
 */
package flashy;

import java.util.Collection;

public interface Property2 {
	
	String getName();
	String format(Comparable value);
	Collection getValues();
	Class getType();

}
