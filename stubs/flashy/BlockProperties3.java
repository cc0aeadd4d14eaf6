// Stand-in for a host game block class: the stone slab's kind property (VARIANT, OrePatchFeature), the property the block-state mapper names (ResolverRegistry; unset, no block registers it) and the power-source test PowerFlagBlockB overrides (false: the base is no power source).
package flashy;

public class BlockProperties3 {
	public static Property2 PROPERTY;

	/** The stone slab's kind (OrePatchFeature, the desert well, asks for the SECONDARY one); the kinds the project names. */
	public enum Variant implements Named {
		SECONDARY;

		public String getName() {
			return this.name().toLowerCase();
		}
	}

	/** Unset, as no block in the project registers it. */
	public static Property2 VARIANT;

	public boolean isPowerSource() {
		return false;
	}
}
