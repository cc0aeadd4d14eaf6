// Stand-in for the host game's server network system: the server that its connections (and the legacy ping handler) answer for; it opens no socket here, so binding an address does nothing, and the channel set-up below runs only on a channel handed to it.
package flashy;

import io.netty.channel.Channel;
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

	/** Sets up a new network channel: frames split by their length, a connection whose first handler takes the handshake. */
	public ChannelContext initChannel(Channel channel) {
		channel.pipeline().addLast(new VarIntFrameDecoder());
		ChannelContext connection = new ChannelContext(channel);
		connection.setHandler(new ConnectionStateHandler(this.game, connection));
		return connection;
	}

	/** Sets up a local channel (the integrated server's own link): a connection whose first handler takes the local handshake. */
	public ChannelContext initLocalChannel(Channel channel) {
		ChannelContext connection = new ChannelContext(channel);
		connection.setHandler(new ConnectionHandler(this.game, connection));
		return connection;
	}
}
