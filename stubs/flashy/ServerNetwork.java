// Stand-in for the host game's server network system: opens no socket here, so binding an address does nothing.
package flashy;

import java.io.IOException;
import java.net.InetAddress;

public class ServerNetwork {
	private final Game server;

	public ServerNetwork(Game server) {
		this.server = server;
	}

	public void bindAddress(InetAddress address, int port) throws IOException {
	}
}
