// Stand-in for the host game's server player list: the players online, view distance, default game mode and the worlds; sends nothing over the network.
package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
	private final List<Player2> players = new ArrayList<>();
	private WorldServer[] worlds;
	private GameMode defaultKind;
	private int viewDistance;
	private boolean commandsAllowed;

	public List<Player2> getPlayers() {
		return this.players;
	}

	public int getPlayerCount() {
		return this.players.size();
	}

	public String[] getPlayerNames() {
		String[] names = new String[this.players.size()];
		for (int i = 0; i < names.length; ++i) {
			names[i] = this.players.get(i).getName();
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	public <T extends Player2> T findPlayerByName(String name) {
		for (Player2 player : this.players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return (T) player;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Player2> T findPlayerByUuid(UUID id) {
		for (Player2 player : this.players) {
			if (player.getUniqueId().equals(id)) {
				return (T) player;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Player2> T getPlayerByUuid(UUID id) {
		return this.findPlayerByUuid(id);
	}

	public void broadcastToAll(Message message) {
	}

	/** (render) To the players of a dimension within range of a point (WorldEventRenderer); sends nothing, as broadcastToAll. */
	public void sendToNearby(double x, double y, double z, double range, int dimension, Message message) {
	}

	/** (render) As sendToNearby, leaving one player out. */
	public void sendToNearbyExcept(Player2 except, double x, double y, double z, double range, int dimension, Message message) {
	}

	public void addFrame(Message message) {
		broadcastToAll(message);
	}

	public void saveAll() {
	}

	public void updatePlayerPosition(Player2 player) {
	}

	/** A new server player of the profile in the first world, with its own block miner (network, for LoginSession2). */
	public ServerPlayerEntity createPlayer(com.mojang.authlib.GameProfile profile) {
		Game server = Game.getInstance();
		WorldServer world = server.getWorld(0);
		return new ServerPlayerEntity(server, world, profile, new BlockMiner(world));
	}

	/** Takes a player off the list. */
	public void remove(Player2 player) {
		this.players.remove(player);
	}

	/** Takes a logged-in player onto the list; nothing is sent over the connection here. */
	public void initializeConnection(ChannelContext connection, ServerPlayerEntity player) {
		this.players.add(player);
	}

	/** Keeps the worlds; the first world's border changes go to every player (as NestedWorld mirrors its source's border). */
	public void setWorlds(WorldServer[] worlds) {
		this.worlds = worlds;
		worlds[0].getWorldBorder().addListener(new PlayerStatForwarder(this));
	}

	public void setDefaultKind(GameMode defaultKind) {
		this.defaultKind = defaultKind;
	}

	public int getViewDistance() {
		return this.viewDistance;
	}

	public void setViewDistance(int viewDistance) {
		this.viewDistance = viewDistance;
	}

	public void setCommandsAllowed(boolean commandsAllowed) {
		this.commandsAllowed = commandsAllowed;
	}


	private final java.util.Set<String> ops = new java.util.HashSet<>();
	/** The operator entries with their permission levels: none are kept here (an op falls back to the server's level). */
	private final ProfileStoreBase oppedPlayers = new NameProfileCache(null);

	public ProfileStoreBase getOppedPlayers() {
		return this.oppedPlayers;
	}

	public void broadcastMessage(Expression message) {
		for (Player2 player : this.players) {
			player.addChatMessage(message);
		}
	}

	/** Sends to the player's team; no scoreboard teams here, so to nobody. */
	public void sendToTeam(Player2 player, Expression message) {
	}

	/** Sends to the players of the other teams; no scoreboard teams here, so to nobody. */
	public void sendToOtherTeams(Player2 player, Expression message) {
	}

	public void addOp(com.mojang.authlib.GameProfile profile) {
		this.ops.add(profile.getName());
	}

	public boolean isOp(com.mojang.authlib.GameProfile profile) {
		return this.ops.contains(profile.getName());
	}

	/** Moves the player to another dimension: only its dimension id here. */
	public void transferToDimension(Player2 player, int dimension) {
		player.dimension = dimension;
	}

	/** Why a login is refused, or null: no ban list or whitelist here, so none is refused. */
	public String checkLogin(java.net.SocketAddress address, com.mojang.authlib.GameProfile profile) {
		return null;
	}


	private final java.util.Map<UUID, JsonFileStore> statsFiles = new java.util.HashMap<>();

	/** The statistics of a player, one per player id (kept in memory here). */
	public JsonFileStore getStatsFile(Player2 player) {
		return this.statsFiles.computeIfAbsent(player.getUniqueID(), id -> new JsonFileStore());
	}
}
