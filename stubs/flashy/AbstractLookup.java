// Stand-in for the host game's block property base: a named property over values of one class.
package flashy;

import java.util.Collection;

public abstract class AbstractLookup implements Property2 {
	private final Class type;
	private final String name;

	protected AbstractLookup(String name, Class type) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Class getType() {
		return this.type;
	}

	@Override
	public Collection getValues() {
		return this.values();
	}

	public Collection values() {
		return this.getValues();
	}

	@Override
	public String format(Comparable value) {
		return this.nameOf(value);
	}

	public String nameOf(Comparable value) {
		return this.format(value);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || this.getClass() != other.getClass()) {
			return false;
		}
		AbstractLookup property = (AbstractLookup)other;
		return this.type.equals(property.type) && this.name.equals(property.name);
	}

	@Override
	public int hashCode() {
		return 31 * this.type.hashCode() + this.name.hashCode();
	}
}
