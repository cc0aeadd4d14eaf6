// Stand-in for the host game's server-side world class: a World with the server's bookkeeping (save flag, listeners, settings).
package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorldServer extends World {
	public boolean savingDisabled;
	protected Game server;
	protected WorkspaceStore store;
	protected final List<WorldEventListener> listeners = new ArrayList<>();
	protected BlockState worldSettings;
	protected int dimensionId;

	public WorldServer() {
	}

	public WorldServer(Game server, WorkspaceStore store, CacheEntry info, int dimension, Profiler profiler) {
		this.server = server;
		this.sharedState = new NetworkedRegistry(server);
		this.store = store;
		this.info = info;
		this.profiler = profiler;
		this.dimensionId = dimension;
		this.setProvider(DimensionProvider.create(dimension));
		this.provider.initialize(this);
		this.reporter = new ChunkCache(this, store.getChild(this.provider), this.provider.createChunkProvider());
		this.storage = new EntryRegistry(store);
	}

	public World init() {
		return this.attach();
	}

	/** Sets up the world's own save data (a world that shares another's, NestedWorld, overrides it): the scoreboard's. */
	public World attach() {
		DataSerializer scoreboardData = new DataSerializer();
		this.setData(scoreboardData.storageKey, scoreboardData);
		scoreboardData.setSource(this.sharedState);
		((NetworkedRegistry) this.sharedState).setSerializer(scoreboardData);
		return this;
	}

	/** Saves the world's own data; the stand-in keeps nothing outside memory. */
	protected void setup() throws FlashException {
	}

	public Game getServer() {
		return this.server;
	}

	public EntryRegistry getStorage() {
		return this.storage;
	}

	public long getWorldTime() {
		return this.time;
	}

	public void applySettings(BlockState settings) {
		this.worldSettings = settings;
	}

	public void addListener(WorldEventListener listener) {
		this.listeners.add(listener);
	}

	public Vector32 getSpawnCoordinate() {
		return this.spawnPoint;
	}

	/** The stored tile entities whose positions lie in [min, max) on each axis. */
	public List getTileEntitiesIn(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		List result = new ArrayList();
		for (java.util.Map.Entry<Vector32, TileEntity> entry : this.tileEntities.entrySet()) {
			Vector32 pos = entry.getKey();
			if (pos.getX() >= minX && pos.getY() >= minY && pos.getZ() >= minZ && pos.getX() < maxX && pos.getY() < maxY && pos.getZ() < maxZ) {
				result.add(entry.getValue());
			}
		}
		return result;
	}

	public Entity getEntityByUuid(UUID id) {
		for (Entity entity : this.entries) {
			if (id.equals(entity.getUniqueID())) {
				return entity;
			}
		}
		return null;
	}

	public List getCollidingBoxes(Entity entity, BoundingBox3 box) {
		return this.getCollisions(entity, box);
	}

	public boolean isOpenAt(Vector32 pos) {
		return this.canSeeSky(pos);
	}

	public boolean isLoadingBlocked() {
		return false;
	}

	public boolean isChunkPending(int chunkX, int chunkZ) {
		return false;
	}

	/** The world's spawn-area settings as ChunkCache reads them (world.settings): the world answers them itself. */
	public final WorldServer settings = this;

	/** Whether the spawn area's chunks are kept loaded: the stand-in keeps none, as isChunkPending says. */
	public boolean isLoadingEnabled() {
		return false;
	}

	public void saveAllChunks(boolean all, JsonWriter2 progress) {
		if (!this.savingDisabled) {
			try {
				this.setup();
			} catch (FlashException e) {
				// (client) the save-all command (EncryptedCommand) catches a failed save as StorageException
				throw new StorageException(e.getMessage(), e);
			}
		}
	}

	public void flush() {
	}

	/** Particles are sent to the players' clients; the stand-in has none. */
	public void spawnParticles(ParticleType type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... parameters) {
	}

	/** Runs the task: the stand-in has no separate main thread. */
	public void postToMainThread(Runnable task) {
		task.run();
	}


	// ---- entities: the entity tracker of this world (first-commit EventDispatcher), made on first use ----
	private EventDispatcher entityTracker;

	public EventDispatcher getPlayerList() {
		if (this.entityTracker == null) {
			this.entityTracker = new EventDispatcher(this);
		}
		return this.entityTracker;
	}

	public EventDispatcher getEntityTracker() {
		return this.getPlayerList();
	}

	/** (render) Told of each entity the world removes (WorldEventRenderer): the world's scoreboard. */
	public Scoreboard getEntityRemovalListener() {
		return this.getScoreboard();
	}

	private final java.util.Set<Vector32> markedPositions = new java.util.HashSet<>();

	/** (render) The positions the world listener marks for an update to its players (WorldEventRenderer); the stand-in sends no chunk updates, so it only keeps them. */
	public java.util.Set<Vector32> getExplosions() {
		return this.markedPositions;
	}
}
