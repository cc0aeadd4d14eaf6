/*
 * Builds properties whose values are Direction2 constants. of(name) keeps all of them, and
 * ofFiltered keeps those that pass a Guava predicate. Both paths end in the constructor, which
 * passes Direction2.class to EnumLookup.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;

public class EnumProperty extends EnumLookup {
	
	public static boolean assertionsDisabled;
	
	
	protected EnumProperty(String name, Collection values) {
		super(name, Direction2.class, values);
	}
	
	
	public static EnumProperty of(String name) {
		return ofFiltered(name, Predicates.alwaysTrue());
	}
	
	public static EnumProperty ofFiltered(String name, Predicate predicate) {
		// Collections2.filter returns a live filtered view over a fresh list of all constants, not
		// a separate copy.
		return of(
				name,
				Collections2.filter(
						Lists.newArrayList(Direction2.values()),
						predicate
						)
				);
	}
	
	public static EnumProperty of(String name, Collection values) {
		return new EnumProperty(name, values);
	}
	
}
