package flashy;

import java.util.ArrayList;
import java.util.List;

/**
 * The generator of the block-state showcase world: every registered block state stands on a grid
 * at the world's sea level, one a column, in rows as long as the square root of their number.
 */
public class TileChunkSource implements TileContainer {
	private final World world;

	public TileChunkSource(World world) {
		this.world = world;
	}

	/** The state shown in the column (x, z), or null where the grid has none. */
	public static BindingState stateAt(int x, int z) {
		if (x < 0 || z < 0) {
			return null;
		}
		List states = Block.STATE_IDS.getAll();
		int row = (int) Math.ceil(Math.sqrt(states.size()));
		int column = x;
		int line = z;
		if (column >= row) {
			return null;
		}
		int index = line * row + column;
		return index < states.size() ? (BindingState) states.get(index) : null;
	}

	@Override
	public Chunk generate(int chunkX, int chunkZ) {
		BlockAccess2 primer = new BlockAccess2();
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				BindingState state = stateAt(chunkX * 16 + x, chunkZ * 16 + z);
				if (state != null) {
					primer.setBlockState(x, this.world.getSeaLevel(), z, state);
				}
			}
		}
		return new Chunk(this.world, primer, chunkX, chunkZ);
	}

	@Override
	public Chunk getChunkAt(Vector32 pos) {
		return this.generate(pos.getX() >> 4, pos.getZ() >> 4);
	}

	@Override
	public boolean canSpawnAt(int chunkX, int chunkZ) {
		return true;
	}

	@Override
	public void populateChunk(TileContainer provider, int chunkX, int chunkZ) {
	}

	@Override
	public boolean shouldSkip(TileContainer provider, Chunk chunk, int chunkX, int chunkZ) {
		return false;
	}

	@Override
	public void postProcess(Chunk chunk, int chunkX, int chunkZ) {
	}

	@Override
	public boolean isEnabled(boolean all, JsonWriter2 progress) {
		return true;
	}

	@Override
	public boolean tick() {
		return false;
	}

	@Override
	public boolean isReusable() {
		return true;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public List getSpawns(SpawnPool type, Vector32 pos) {
		return new ArrayList();
	}

	@Override
	public Vector32 lookupEntry(World world, String name, Vector32 pos) {
		return null;
	}

	@Override
	public void reset() {
	}
}
