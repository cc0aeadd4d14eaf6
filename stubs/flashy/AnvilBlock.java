// Stand-in for the host game's anvil block: its damage property (read by the falling anvil and the repair screen), unset.
package flashy;

public class AnvilBlock {
	public static Property2 DAMAGE;
}
