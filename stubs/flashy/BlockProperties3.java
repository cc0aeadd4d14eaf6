// Stand-in for a host game block class: the property the block-state mapper names (ResolverRegistry; unset, no block registers it) and the power-source test PowerFlagBlockB overrides (false: the base is no power source).
package flashy;

public class BlockProperties3 {
	public static Property2 PROPERTY;

	public boolean isPowerSource() {
		return false;
	}
}
