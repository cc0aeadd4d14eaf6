// Stand-in for the host game's local-network server row of the multiplayer list: the screen and the server found; it draws nothing.
package flashy;

public class GroupItem implements ListModel.Entry {
	private final MenuScreen owner;
	private final ServerDiscovery.GroupInfo info;

	public GroupItem(MenuScreen owner, ServerDiscovery.GroupInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public MenuScreen getOwner() {
		return this.owner;
	}

	public ServerDiscovery.GroupInfo getInfo() {
		return this.info;
	}
}
