// Stand-in for the host game's client play-connection handler: sends the client's packets over its connection and keeps the player list.
package flashy;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class NetHandler {
	private final ChannelContext networkManager;
	/** The connection the handler sends on (the same as getNetworkManager()). */
	public final ChannelContext sender;
	private final Map<UUID, Player> players = new LinkedHashMap<>();

	public NetHandler(ChannelContext networkManager) {
		this.networkManager = networkManager;
		this.sender = networkManager;
	}

	public ChannelContext getNetworkManager() {
		return networkManager;
	}

	public ChannelContext getConnection() {
		return networkManager;
	}

	// The client's modules hear each packet first and may put another in its place; what is not a packet then is dropped.
	public void sendPacket(Message packet) {
		Wrapper outgoing = new Wrapper(packet);
		Client.eventBus.post(outgoing);
		if (outgoing.getContent() instanceof Message) {
			networkManager.sendPacket((Message) outgoing.getContent());
		}
	}

	public void send(Message packet) {
		sendPacket(packet);
	}

	public Collection<Player> getPlayerInfos() {
		return players.values();
	}

	public Player getPlayer(UUID id) {
		return players.get(id);
	}

	public Player getPlayer(String name) {
		for (Player player : players.values()) {
			if (player.getGameProfile().getName().equals(name)) {
				return player;
			}
		}
		return null;
	}

	// Joining a game: the game's player controller is made for this connection (nothing calls this; the stand-in handles no packet).
	public void handleJoinGame() {
		GameClient2 game = GameClient2.getInstance();
		game.controller = game.playerController = new InteractionManager(game, this);
	}

	// A change of game state from the server: state 4 (ServerPlayerEntity.handleAction sends it when the player leaves dimension 1) shows the credits, which ask to respawn on close.
	public void handleGameState(int state) {
		if (state == 4) {
			GameClient2.getInstance().displayScreen(new CreditsScreen());
		}
	}
}
