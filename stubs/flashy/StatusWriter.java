// Stand-in for the host game's server status handler: installed for a connection in the status state. The stand-in answers no status request.
package flashy;

public class StatusWriter implements Visitable {
	private final Game server;
	private final ChannelContext connection;

	public StatusWriter(Game server, ChannelContext connection) {
		this.server = server;
		this.connection = connection;
	}

	@Override
	public void onDisconnect(Expression reason) {
	}
}
