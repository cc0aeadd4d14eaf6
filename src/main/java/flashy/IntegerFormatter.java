/*
 * Formats a value with RegistryEntry's shared US-locale integer format, which adds grouping
 * separators.
 */
package flashy;

class IntegerFormatter implements NameLookup {
	public static boolean assertionsDisabled;

	@Override
	public String lookup(int in) {
		return RegistryEntry.getIntegerFormat().format(in);
	}
}
