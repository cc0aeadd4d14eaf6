// Stand-in for the host game's server network system: the server that its connections (and the legacy ping handler) answer for; it opens no socket here, so binding an address does nothing.
package flashy;

import java.io.IOException;
import java.net.InetAddress;

public class ClientConnection {
	private final Game game;

	public ClientConnection(Game game) {
		this.game = game;
	}

	public Game getGame() {
		return game;
	}

	public void bindAddress(InetAddress address, int port) throws IOException {
	}
}
