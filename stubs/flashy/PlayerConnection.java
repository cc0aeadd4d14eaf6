// Stand-in for the host game's server play-connection handler of one player: sends that player's packets over its connection.
package flashy;

import java.util.EnumSet;

public class PlayerConnection {
	public final ChannelContext networkManager;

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

	/** Moves the player's client to the position and angles, none of them relative. */
	public void setPlayerLocation(double x, double y, double z, float yaw, float pitch) {
		sendPacket(new ShapePacket(x, y, z, yaw, pitch, EnumSet.noneOf(ShapePacket$Flag.class)));
	}
}
