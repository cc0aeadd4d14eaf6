/*
 * A property over Boolean whose value set is exactly true and false, formatted with
 * Boolean.toString.
 */
package flashy;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class BooleanProperty extends AbstractLookup {
	
	public static boolean assertionsDisabled;

	private final ImmutableSet values;
	
	
	public String format(Boolean value) {
		return value.toString();
	}
	
	@Override
	public String format(Comparable value) {
		// A non-Boolean value fails this cast with ClassCastException. A null passes the cast and
		// then fails at toString.
		Boolean value$0 = (Boolean)value;
		return format(value$0);
	}
	
	@Override
	public Collection getValues() {
		return this.values;
	}
	
	protected BooleanProperty(String name) {
		super(name, Boolean.class);
		this.values = ImmutableSet.of(true, false);
	}
	
	
	public static BooleanProperty of(String name) {
		return new BooleanProperty(name);
	}
	
}
