// Stand-in for the host game's integer block property: the whole numbers from min to max.
package flashy;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntegerProperty extends AbstractLookup {
	private final ImmutableSet values;

	protected IntegerProperty(String name, int min, int max) {
		super(name, Integer.class);
		List<Integer> list = new ArrayList<>();
		for (int i = min; i <= max; i++) {
			list.add(i);
		}
		this.values = ImmutableSet.copyOf(list);
	}

	@Override
	public Collection getValues() {
		return this.values;
	}

	@Override
	public String format(Comparable value) {
		return value.toString();
	}

	public static IntegerProperty create(String name, int min, int max) {
		return new IntegerProperty(name, min, max);
	}

	public static IntegerProperty of(String name, int min, int max) {
		return create(name, min, max);
	}
}
