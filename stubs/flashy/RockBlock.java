// Stand-in for the host game's stone block with its rock kinds, as the terrain decorator names them; the VARIANT property is unset (its name is in the encrypted tables).
package flashy;

public class RockBlock {
	public static EnumProperty VARIANT;

	public enum Variant implements Named {
		GRANITE, DIORITE, ANDESITE;

		public String getName() {
			return name().toLowerCase();
		}
	}
}
