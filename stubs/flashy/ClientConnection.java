// Stand-in for the host game's server network system: the server that its connections (and the legacy ping handler) answer for.
package flashy;

public class ClientConnection {
	private final Game game;

	public ClientConnection(Game game) {
		this.game = game;
	}

	public Game getGame() {
		return game;
	}
}
