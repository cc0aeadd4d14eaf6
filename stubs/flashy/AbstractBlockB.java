// Stand-in for a host game block class: the property the block-state mapper names (ResolverRegistry; unset, no block registers it) and the solid test SolidlessBlockB overrides (the base is solid).
package flashy;

public class AbstractBlockB {
	public static Property2 PROPERTY;

	public boolean isSolid() {
		return true;
	}
}
