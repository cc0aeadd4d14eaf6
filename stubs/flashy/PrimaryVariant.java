// Stand-in for the host game's variant property of the block Blocks.PRIMARY (TileAutotiler reads its default for map colours): the property, unset, and its default value.
package flashy;

public class PrimaryVariant {
	public static Property2 PROPERTY;

	public enum Value {
		DEFAULT
	}
}
