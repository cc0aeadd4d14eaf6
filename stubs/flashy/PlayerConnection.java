// Stand-in for the host game's server play-connection handler of one player: sends that player's packets over its connection.
package flashy;

public class PlayerConnection {
	private final ChannelContext networkManager;

	public PlayerConnection(ChannelContext networkManager) {
		this.networkManager = networkManager;
	}

	public ChannelContext getChannel() {
		return networkManager;
	}

	public void sendPacket(Message packet) {
		networkManager.sendPacket(packet);
	}

	public void send(Message packet) {
		sendPacket(packet);
	}
}
