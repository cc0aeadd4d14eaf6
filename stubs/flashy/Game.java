// Stand-in for the host game's server main class: the running server's instance, its worlds, players, commands, profiler and settings.
package flashy;

import java.io.File;
import java.net.Proxy;
import java.security.KeyPair;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;

public abstract class Game {

	public static final File level = new File("level");
	private static Game instance;

	protected final Proxy proxy;
	protected final File dataDirectory;
	protected final File profileFile;
	public WorldServer[] worlds = new WorldServer[0];
	public final Profiler profiler = new Profiler();
	protected final Queue<FutureTask<?>> tasks = new ArrayDeque<>();
	protected long[][] tickTimes = new long[0][];
	private PlayerList sessionManager;
	private CommandManager commandManager;
	private ProfileStore saveLoader;
	private MinecraftSessionService sessionService;
	private GameProfileRepository profileRepository;
	private final ProfileCache profileCache = new ProfileCache();
	private KeyPair keyPair;
	private Difficulty difficulty;
	private String ownerName;
	private String folderName;
	private String worldName;
	private String motd;
	private boolean demo;
	private boolean bonusChest;
	private boolean onlineMode;
	private boolean spawnAnimals;
	private boolean spawnNpcs;
	private boolean pvp;
	private boolean allowFlight;
	private boolean running = true;
	private int buildLimit;
	private int counter;
	private int maxPlayers;
	private int compressionThreshold;
	private int spawnRadius;
	private int opPermissionLevel;
	private boolean gameModeForced;
	private String version = "";

	public Game(Proxy proxy, File dataDirectory) {
		this(dataDirectory, proxy, null);
	}

	public Game(File dataDirectory, Proxy proxy, File profileFile) {
		this.dataDirectory = dataDirectory;
		this.proxy = proxy;
		this.profileFile = profileFile;
		instance = this;
	}

	public static Game getInstance() {
		return instance;
	}

	public static Game instance() {
		return instance;
	}

	public static Game getServer() {
		return instance;
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long currentTimeMillis() {
		return getCurrentTimeMillis();
	}

	public static long now() {
		return getCurrentTimeMillis();
	}

	protected abstract boolean initialize() throws java.io.IOException;

	public abstract void setKind(GameMode kind);

	public abstract GameMode getKind();

	public abstract File getDataDirectory();

	public abstract int getLimit();

	public abstract String startInstance(GameMode kind, boolean commandsAllowed);

	public abstract boolean isHeadless();

	public abstract boolean isConfigured();

	public abstract boolean isIntegrated();

	public abstract Difficulty getLevel();

	public abstract boolean isSilenced();

	protected abstract CommandRegistry createHandler();

	protected abstract void reportCrash(ErrorReport report);

	public abstract boolean isInGame();

	public abstract boolean isPaused();

	public abstract boolean isSaved();

	public abstract boolean isRemote();

	protected void connect(String folderName, String worldName, long seed, Tier type, String generatorOptions) {
		this.folderName = folderName;
		this.worldName = worldName;
	}

	protected void convertWorld(String folderName) {
	}

	protected void loadResources(String folderName, WorkspaceStore store) {
	}

	protected void prepareSpawn() {
	}

	protected void saveWorlds(boolean silent) {
	}

	/** Runs a queued task; a failure is logged, not thrown (network, for ServerSession). */
	protected static void runTask(FutureTask<?> task, org.apache.logging.log4j.Logger logger) {
		try {
			task.run();
			task.get();
		} catch (java.util.concurrent.ExecutionException | InterruptedException e) {
			logger.fatal(e);
		}
	}

	private final ClientConnection network = new ClientConnection(this);

	public ClientConnection getNetwork() {
		return this.network;
	}

	public void update() {
		++this.counter;
		synchronized (this.tasks) {
			FutureTask<?> task;
			while ((task = this.tasks.poll()) != null) {
				task.run();
			}
		}
	}

	public <V> ListenableFuture<V> schedule(Callable<V> task) {
		ListenableFutureTask<V> future = ListenableFutureTask.create(task);
		synchronized (this.tasks) {
			this.tasks.add(future);
		}
		return future;
	}

	public ListenableFuture<Object> schedule(Runnable task) {
		return schedule(java.util.concurrent.Executors.callable(task));
	}

	public void setLevel(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public void halt() {
		this.running = false;
	}

	public void requestStop() {
		this.running = false;
	}

	public boolean isRunning() {
		return this.running;
	}

	public void shutdown() {
		this.running = false;
	}

	public ErrorReport registerListeners(ErrorReport report) {
		return report;
	}

	public void addUsageData(TelemetryReporter reporter) {
	}

	private final TelemetryReporter serverStats = new TelemetryReporter();

	public TelemetryReporter getServerStats() {
		return this.serverStats;
	}

	public int getCounter() {
		return this.counter;
	}

	public void enableProfiling() {
		this.profiler.enabled = true;
	}

	public String getPath(String name) {
		return new File(this.dataDirectory, name).getPath();
	}

	public Proxy getProxy() {
		return this.proxy;
	}

	public PlayerList getSessionManager() {
		return this.sessionManager;
	}

	public PlayerList getPlayerList() {
		return this.sessionManager;
	}

	public PlayerList getConfigManager() {
		return this.sessionManager;
	}

	public PlayerList getPlayerManager() {
		return this.sessionManager;
	}

	public void setSessionManager(PlayerList sessionManager) {
		this.sessionManager = sessionManager;
	}

	public String[] getPlayerNames() {
		return this.sessionManager == null ? new String[0] : this.sessionManager.getPlayerNames();
	}

	public int getPlayerCount() {
		return this.sessionManager == null ? 0 : this.sessionManager.getPlayerCount();
	}

	public int getMaxPlayers() {
		return this.maxPlayers;
	}

	public String[] getCommandNames() {
		return this.commandManager == null ? new String[0] : (String[]) this.commandManager.getCommands().keySet().toArray(new String[0]);
	}

	public CommandManager getCommandManager() {
		return this.commandManager;
	}

	public void setCommandManager(CommandManager commandManager) {
		this.commandManager = commandManager;
	}

	public MinecraftSessionService getSessionService() {
		return this.sessionService;
	}

	public void setSessionService(MinecraftSessionService sessionService) {
		this.sessionService = sessionService;
	}

	public GameProfileRepository getProfileRepository() {
		return this.profileRepository;
	}

	public void setProfileRepository(GameProfileRepository profileRepository) {
		this.profileRepository = profileRepository;
	}

	public ProfileCache getProfileCache() {
		return this.profileCache;
	}

	public WorldServer getWorld(int dimension) {
		int index = dimension == -1 ? 1 : dimension == 1 ? 2 : 0;
		return index < this.worlds.length ? this.worlds[index] : null;
	}

	public Entity getEntityByUuid(UUID uuid) {
		for (WorldServer world : this.worlds) {
			if (world != null) {
				for (Entity entity : world.entities) {
					if (uuid.equals(entity.getUniqueID())) {
						return entity;
					}
				}
			}
		}
		return null;
	}

	public boolean getBoolean(String rule) {
		return this.worlds.length > 0 && this.worlds[0] != null && this.worlds[0].getGameRules().getBoolean(rule);
	}

	public KeyPair getKeyPair() {
		return this.keyPair;
	}

	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public boolean isSinglePlayer() {
		return this.ownerName != null;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getWorldName() {
		return this.worldName;
	}

	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}

	public String getDisplayName() {
		return this.motd;
	}

	public ProfileStore getSaveLoader() {
		return this.saveLoader;
	}

	public void setSaveLoader(ProfileStore saveLoader) {
		this.saveLoader = saveLoader;
	}

	public String getMotd() {
		return this.motd;
	}

	public void setMotd(String motd) {
		this.motd = motd;
	}

	public boolean isDemo() {
		return this.demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public void setBonusChest(boolean bonusChest) {
		this.bonusChest = bonusChest;
	}

	public boolean isOnlineMode() {
		return this.onlineMode;
	}

	public void setOnlineMode(boolean onlineMode) {
		this.onlineMode = onlineMode;
	}

	public void setSpawnAnimals(boolean spawnAnimals) {
		this.spawnAnimals = spawnAnimals;
	}

	public void setSpawnNpcs(boolean spawnNpcs) {
		this.spawnNpcs = spawnNpcs;
	}

	public boolean isPvpAllowed() {
		return this.pvp;
	}

	public void setPvp(boolean pvp) {
		this.pvp = pvp;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCompressionThreshold() {
		return this.compressionThreshold;
	}

	public int getSpawnRadius() {
		return this.spawnRadius;
	}

	public int getOpPermissionLevel() {
		return this.opPermissionLevel;
	}

	public boolean isGameModeForced() {
		return this.gameModeForced;
	}

	public GameMode getGameType() {
		return getKind();
	}

	public boolean isDedicated() {
		return !isIntegrated();
	}

	public int getBuildLimit() {
		return this.buildLimit;
	}

	public void setBuildLimit(int buildLimit) {
		this.buildLimit = buildLimit;
	}
}
