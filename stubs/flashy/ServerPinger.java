// Stand-in for the host game's server pinger of the multiplayer screen (MenuScreen's update/shutdown each tick and on close): it pings nothing, so it holds no pending pings.
package flashy;

public class ServerPinger {
	public void update() {
	}

	public void shutdown() {
	}
}
