// Stand-in for the host game's saved-server row of the multiplayer list: the screen and the server entry it shows; it draws nothing.
package flashy;

public class StatusWidget implements ListModel.Entry {
	private final MenuScreen owner;
	private final ItemData state;

	public StatusWidget(MenuScreen owner, ItemData state) {
		this.owner = owner;
		this.state = state;
	}

	public MenuScreen getOwner() {
		return this.owner;
	}

	public ItemData getState() {
		return this.state;
	}
}
