// Stand-in for the host game's stained glass pane block: only its colour property, which the beacon's beam reads (Furnace); unset, as no block in the project registers it.
package flashy;

public class Tags {
	public static Property2 COLOR;
}
