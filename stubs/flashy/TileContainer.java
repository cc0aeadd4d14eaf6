// Stand-in for the host game's chunk provider interface. Its implementations (the generators and the
// server's chunk cache) each name a step differently; the names of one step call each other in a
// ring, so a call under any name reaches the one an implementation overrides.
package flashy;

import java.util.List;

public interface TileContainer {
	// the chunk at chunk coordinates
	default Chunk generate(int chunkX, int chunkZ) {
		return this.generateChunk(chunkX, chunkZ);
	}

	default Chunk generateChunk(int chunkX, int chunkZ) {
		return this.loadChunkAt(chunkX, chunkZ);
	}

	default Chunk loadChunkAt(int chunkX, int chunkZ) {
		return this.generateChunkAt(chunkX, chunkZ);
	}

	default Chunk generateChunkAt(int chunkX, int chunkZ) {
		return this.getTile(chunkX, chunkZ);
	}

	default Chunk getTile(int chunkX, int chunkZ) {
		return this.generate(chunkX, chunkZ);
	}

	// a chunk a player starts or stops watching (TrackedChunk): loaded, or queued for unloading
	default void track(int chunkX, int chunkZ) {
		this.loadChunkAt(chunkX, chunkZ);
	}

	default void untrack(int chunkX, int chunkZ) {
		this.queueUnload(chunkX, chunkZ);
	}

	default void queueUnload(int chunkX, int chunkZ) {
	}

	// the chunk holding a block position
	default Chunk getChunkAt(Vector32 pos) {
		return this.provideChunk(pos);
	}

	default Chunk provideChunk(Vector32 pos) {
		return this.getChunkAtXZ(pos);
	}

	default Chunk getChunkAtXZ(Vector32 pos) {
		return this.getChunkAt(pos);
	}

	// whether a chunk is there
	default boolean canSpawnAt(int chunkX, int chunkZ) {
		return this.isSpawnable(chunkX, chunkZ);
	}

	default boolean isSpawnable(int chunkX, int chunkZ) {
		return this.chunkExists(chunkX, chunkZ);
	}

	default boolean chunkExists(int chunkX, int chunkZ) {
		return this.hasTile(chunkX, chunkZ);
	}

	default boolean hasTile(int chunkX, int chunkZ) {
		return this.canSpawnAt(chunkX, chunkZ);
	}

	// decorating a chunk
	default void populateChunk(TileContainer provider, int chunkX, int chunkZ) {
		this.populate(provider, chunkX, chunkZ);
	}

	default void populate(TileContainer provider, int chunkX, int chunkZ) {
		this.decorate(provider, chunkX, chunkZ);
	}

	default void decorate(TileContainer provider, int chunkX, int chunkZ) {
		this.populateChunk(provider, chunkX, chunkZ);
	}

	// the extra decoration step of a generated chunk
	default boolean shouldSkip(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
		return this.isValidChunk(provider, chunk, chunkX, chunkZ);
	}

	default boolean isValidChunk(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
		return this.tryPopulate(provider, chunk, chunkX, chunkZ);
	}

	default boolean tryPopulate(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
		return this.shouldPlace(provider, chunk, chunkX, chunkZ);
	}

	default boolean shouldPlace(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
		return this.shouldSkip(provider, chunk, chunkX, chunkZ);
	}

	// rebuilding the structures of a loaded chunk
	default void postProcess(Chunk chunk, int chunkX, int chunkZ) {
		this.onChunkLoaded(chunk, chunkX, chunkZ);
	}

	default void onChunkLoaded(Chunk chunk, int chunkX, int chunkZ) {
		this.postProcess(chunk, chunkX, chunkZ);
	}

	// saving
	default boolean isEnabled(boolean all, JsonWriter2 progress) {
		return this.canGenerateAt(all, progress);
	}

	default boolean canGenerateAt(boolean all, JsonWriter2 progress) {
		return this.saveChunks(all, progress);
	}

	default boolean saveChunks(boolean all, JsonWriter2 progress) {
		return this.isValidFor(all, progress);
	}

	default boolean isValidFor(boolean all, JsonWriter2 progress) {
		return this.isEnabled(all, progress);
	}

	default void reset() {
		this.flush();
	}

	default void flush() {
		this.onLoad();
	}

	default void onLoad() {
		this.reset();
	}

	// unloading queued chunks
	default boolean tick() {
		return this.isFlat();
	}

	default boolean isFlat() {
		return this.hasCeiling();
	}

	default boolean hasCeiling() {
		return this.isAquatic();
	}

	default boolean isAquatic() {
		return this.tick();
	}

	// whether the provider saves
	default boolean isSavingDisabled() {
		return this.isReusable();
	}

	default boolean isReusable() {
		return this.hasBedrockLayer();
	}

	default boolean hasBedrockLayer() {
		return this.isEnabled();
	}

	default boolean isEnabled() {
		return this.isSavingDisabled();
	}

	// a one-line description
	default String getName() {
		return this.getDebugString();
	}

	default String getDebugString() {
		return this.describe();
	}

	default String describe() {
		return this.getName();
	}

	// creatures that may spawn at a position
	default List getSpawns(SpawnPool type, Vector32 pos) {
		return this.getMobSpawns(type, pos);
	}

	default List getMobSpawns(SpawnPool type, Vector32 pos) {
		return this.findPossibleCreatures(type, pos);
	}

	default List findPossibleCreatures(SpawnPool type, Vector32 pos) {
		return this.getSpawnList(type, pos);
	}

	default List getSpawnList(SpawnPool type, Vector32 pos) {
		return this.getSpawns(type, pos);
	}

	// the nearest structure of a name
	default Vector32 lookupEntry(World world, String name, Vector32 pos) {
		return this.findStructure(world, name, pos);
	}

	default Vector32 findStructure(World world, String name, Vector32 pos) {
		return this.findNearestStructure(world, name, pos);
	}

	default Vector32 findNearestStructure(World world, String name, Vector32 pos) {
		return this.locateFeature(world, name, pos);
	}

	default Vector32 locateFeature(World world, String name, Vector32 pos) {
		return this.lookupEntry(world, name, pos);
	}

	default int getLoadedChunkCount() {
		return 0;
	}

	default int getSeaLevel() {
		return 63;
	}

	default int getMaxHeight() {
		return 0;
	}
}
