// Stand-in for the host game's creative inventory screen: the player it is opened for and the shared inventory its item grid fills (5 rows of 9, as ItemGrid lays it out).
package flashy;

public class CreativeInventoryScreen extends BaseScreen {
	private static final TabRegistry tabRegistry = new TabRegistry("", true, 5 * 9);
	private final Player2 player;

	public CreativeInventoryScreen(Player2 player) {
		this.player = player;
	}

	public static TabRegistry getTabRegistry() {
		return tabRegistry;
	}
}
