// Stand-in for the host game's standing sign block: only its rotation property (16 steps of the placer's yaw), which the sign item sets (PlacingBlock); unset, as no block in the project registers it.
package flashy;

public class BlockProperty4 {
	public static Property2 ROTATION;
}
