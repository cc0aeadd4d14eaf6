// Stand-in for the host game's sand block: its variant property (plain or red sand).
package flashy;

public class SandBlock {
	public static final Property2 VARIANT = EnumLookup.ofAll("variant", SandVariant.class);
}
