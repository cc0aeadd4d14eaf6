// Stand-in for the host game's connecting screen (opened to join a server from the multiplayer screen): keeps the screen it returns to, the game, the server entry and the address read from it; the stand-in connects nowhere.
package flashy;

public class PanelTask extends BaseScreen {
	private final BaseScreen parent;
	private final GameClient2 game;
	private final ItemData entry;
	private final HostAndPort address;

	public PanelTask(BaseScreen parent, GameClient2 game, ItemData entry) {
		this.parent = parent;
		this.game = game;
		this.entry = entry;
		this.address = HostAndPort.parse(entry.address);
	}

	public BaseScreen getParent() {
		return this.parent;
	}

	public GameClient2 getGame() {
		return this.game;
	}

	public ItemData getEntry() {
		return this.entry;
	}
}
