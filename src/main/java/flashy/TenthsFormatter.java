/*
 * Treats the input as tenths, so 25 becomes 2.5, then applies the shared decimal format.
 */
package flashy;

class TenthsFormatter implements NameLookup {
	public static boolean assertionsDisabled;

	@Override
	public String lookup(int in) {
		return RegistryEntry.getDecimalFormat().format(in * 0.1);
	}
}
