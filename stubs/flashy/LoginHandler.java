// Stand-in for the host game's client-side login handler: only its connection, which KeyReadyListener switches to encryption through the static accessor.
package flashy;

public class LoginHandler {
	private final ChannelContext connection;

	public LoginHandler(ChannelContext connection) {
		this.connection = connection;
	}

	static ChannelContext getConnection(LoginHandler handler) {
		return handler.connection;
	}
}
