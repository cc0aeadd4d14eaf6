package flashy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The surface generator: rolling land whose height follows smooth noise around the sea level,
 * stone under dirt under grass, sand and water where the land lies below the sea, bedrock at the
 * bottom; the project's ravine and cave carvers cut it before the chunk is made.
 */
public class DefaultChunkGenerator implements TileContainer {
	private final World world;
	private final boolean generateStructures;
	private final String options;
	private final OctaveNoise2 heightNoise;
	private final SeededAreaGenerator ravineCarver = new CaveCarver();
	private final SeededAreaGenerator caveCarver = new StructureGenerator();

	public DefaultChunkGenerator(World world, long seed, boolean generateStructures, String options) {
		this.world = world;
		this.generateStructures = generateStructures;
		this.options = options;
		this.heightNoise = new OctaveNoise2(new Random(seed), 4);
	}

	/** The height of the top block of the column (x, z): the sea level plus up to about 16 either way. */
	public int surfaceAt(int x, int z) {
		return this.world.getSeaLevel() + (int) Math.round(this.heightNoise.noise(x / 128.0D, z / 128.0D) * 8.0D);
	}

	@Override
	public Chunk generate(int chunkX, int chunkZ) {
		BlockAccess2 primer = new BlockAccess2();
		int seaLevel = this.world.getSeaLevel();
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				int top = Math.max(1, Math.min(250, this.surfaceAt(chunkX * 16 + x, chunkZ * 16 + z)));
				primer.setBlockState(x, 0, z, Blocks.bedrock.getDefaultState());
				for (int y = 1; y <= top; ++y) {
					Block block;
					if (y < top - 3) {
						block = Blocks.STONE;
					} else if (top < seaLevel) {
						block = Blocks.SAND;
					} else {
						block = y == top ? Blocks.GRASS : Blocks.DIRT;
					}
					primer.setBlockState(x, y, z, block.getDefaultState());
				}
				for (int y = top + 1; y < seaLevel; ++y) {
					primer.setBlockState(x, y, z, Blocks.WATER.getDefaultState());
				}
			}
		}
		this.ravineCarver.generateArea(this, this.world, chunkX, chunkZ, primer);
		this.caveCarver.generateArea(this, this.world, chunkX, chunkZ, primer);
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

	/** The land is left as generated: this generator places no decoration. */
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

	/** No creatures are listed: the generator knows no biomes. */
	@Override
	public List getSpawns(SpawnPool type, Vector32 pos) {
		return new ArrayList();
	}

	/** No structures are placed, so none is found. */
	@Override
	public Vector32 lookupEntry(World world, String name, Vector32 pos) {
		return null;
	}

	@Override
	public void reset() {
	}
}
