// Stand-in for the host game's chunk class: the block states of one 16 x 256 x 16 column, its biome ids and its save flags.
package flashy;

import java.util.Random;

public class Chunk {
	public final World world;
	public final int chunkX;
	public final int chunkZ;
	public final int x;
	public final int z;
	public final int xPosition;
	public final int zPosition;
	/** The chunk x and z again, under the names the chunk packet reads. */
	public final int width;
	public final int height;
	private final BindingState[] states = new BindingState[65536];
	private final byte[] biomeArray = new byte[256];
	private final ChunkSection[] sections = new ChunkSection[16];
	private boolean dirty;
	private boolean populated;
	private boolean populating;
	private boolean loaded;
	private long lastSaveTime;
	private long inhabitedTime;

	public Chunk(World world, int chunkX, int chunkZ) {
		this.world = world;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
		this.x = chunkX;
		this.z = chunkZ;
		this.xPosition = chunkX;
		this.zPosition = chunkZ;
		this.width = chunkX;
		this.height = chunkZ;
		java.util.Arrays.fill(this.biomeArray, (byte) -1);
	}

	/** A chunk holding the states a generator wrote into primer, each also in the 16-high section (ChunkSection) that holds its height. */
	public Chunk(World world, BlockAccess2 primer, int chunkX, int chunkZ) {
		this(world, chunkX, chunkZ);
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				for (int y = 0; y < 256; ++y) {
					BindingState state = primer.getBlockState(x, y, z);
					if (state.getType() != Blocks.AIR) {
						this.states[index(x, y, z)] = state;
						if (this.sections[y >> 4] == null) {
							this.sections[y >> 4] = new ChunkSection(y >> 4 << 4, !world.provider.hasNoSky());
						}
						this.sections[y >> 4].setBlockState(x, y & 15, z, state);
					}
				}
			}
		}
	}

	private static int index(int x, int y, int z) {
		return x << 12 | z << 8 | y;
	}

	public World getWorld() {
		return this.world;
	}

	// ---- blocks ----

	public BindingState getBlockState(int x, int y, int z) {
		if (y < 0 || y > 255) {
			return Blocks.AIR.getDefaultState();
		}
		BindingState state = this.states[index(x & 15, y, z & 15)];
		return state != null ? state : Blocks.AIR.getDefaultState();
	}

	public BindingState getBlockState(Vector32 pos) {
		return this.getBlockState(pos.getX(), pos.getY(), pos.getZ());
	}

	public BindingState getState(Vector32 pos) {
		return this.getBlockState(pos);
	}

	/** The tile entity the world holds at pos; a stand-in chunk creates none, whatever the query. */
	public TileEntity getTile(Vector32 pos, TileQuery query) {
		return this.world.getTileEntity(pos);
	}

	public Block getBlock(int x, int y, int z) {
		return this.getBlockState(x, y, z).getType();
	}

	/** One above the highest non-air block of the column, 0 for an empty column. */
	public int getHeight(int x, int z) {
		for (int y = 255; y >= 0; --y) {
			if (this.states[index(x & 15, y, z & 15)] != null) {
				return y + 1;
			}
		}
		return 0;
	}

	public boolean isEmpty() {
		for (BindingState state : this.states) {
			if (state != null) {
				return false;
			}
		}
		return true;
	}

	/** Whether no block lies between the heights (inclusive, clamped to the column). */
	public boolean isEmptyBetween(int minY, int maxY) {
		for (int y = Math.max(minY, 0); y <= Math.min(maxY, 255); ++y) {
			for (int x = 0; x < 16; ++x) {
				for (int z = 0; z < 16; ++z) {
					if (this.states[index(x, y, z)] != null) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean isLoaded(Vector32 pos) {
		return pos.getX() >> 4 == this.chunkX && pos.getZ() >> 4 == this.chunkZ;
	}

	public ChunkSection[] getSections() {
		return this.sections;
	}

	public byte[] getBiomeArray() {
		return this.biomeArray;
	}

	public int getLevel(BlockProperties type, Vector32 pos) {
		return this.world.getLightFor(type, pos);
	}

	public float getLightAt(Vector32 pos) {
		return this.world.getBrightness(pos);
	}

	/** A random generator for this chunk, seeded from the world seed, the chunk position and salt. */
	public Random getRandom(long salt) {
		return new Random(this.world.getSeed() ^ ((long) this.chunkX << 32 | this.chunkZ & 0xFFFFFFFFL) ^ salt);
	}

	// ---- generation and save state ----

	public void generateSkylightMap() {
	}

	public void finishGeneration() {
		this.generateSkylightMap();
	}

	public void finish() {
		this.generateSkylightMap();
	}

	public boolean isPopulated() {
		return this.populated;
	}

	public void beginPopulate() {
		this.populating = true;
	}

	public void endPopulate() {
		this.populating = false;
		this.populated = true;
	}

	/** Lets the provider decorate this chunk once, then marks it populated. */
	public void populate(TileContainer provider, TileContainer generator, int chunkX, int chunkZ) {
		if (!this.populated && !this.populating) {
			this.beginPopulate();
			generator.populate(provider, chunkX, chunkZ);
			this.endPopulate();
			this.dirty = true;
		}
	}

	public void onLoad() {
		this.loaded = true;
	}

	public void unloadEntities() {
		this.loaded = false;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/** Whether the chunk needs saving. */
	public boolean tryUnload(boolean all) {
		return this.dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setLastSaveTime(long time) {
		this.lastSaveTime = time;
	}

	public long getInhabitedTime() {
		return this.inhabitedTime;
	}

	public void setInhabitedTime(long time) {
		this.inhabitedTime = time;
	}
}
