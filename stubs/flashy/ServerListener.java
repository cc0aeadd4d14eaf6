// Stand-in for the host game's player list of the integrated server: the plain player list, with its server.
package flashy;

public class ServerListener extends PlayerList {
	private final Game server;

	public ServerListener(Game server) {
		this.server = server;
	}
}
