package flashy;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The biome provider of a one-biome world: every position has the same biome and rainfall. */
public class BiomeFillLayer extends BlockSampler {
	private final Biome biome;
	private final float rainfall;

	public BiomeFillLayer(Biome biome, float rainfall) {
		this.biome = biome;
		this.rainfall = rainfall;
	}

	private Biome[] filled(Biome[] biomes, int sizeX, int sizeZ) {
		if (biomes == null || biomes.length < sizeX * sizeZ) {
			biomes = new Biome[sizeX * sizeZ];
		}
		Arrays.fill(biomes, 0, sizeX * sizeZ, this.biome);
		return biomes;
	}

	@Override
	public Biome blockAt(Vector32 pos) {
		return this.biome;
	}

	@Override
	public Biome blockFor(Vector32 pos, Biome fallback) {
		return this.biome;
	}

	@Override
	public Biome[] fillBlocks(Biome[] biomes, int x, int z, int sizeX, int sizeZ) {
		return this.filled(biomes, sizeX, sizeZ);
	}

	@Override
	public Biome[] fillBlocksCached(Biome[] biomes, int x, int z, int sizeX, int sizeZ, boolean cached) {
		return this.filled(biomes, sizeX, sizeZ);
	}

	@Override
	public Biome[] fillBlocksDefault(Biome[] biomes, int x, int z, int sizeX, int sizeZ) {
		return this.filled(biomes, sizeX, sizeZ);
	}

	@Override
	public float[] fillLevels(float[] levels, int x, int z, int sizeX, int sizeZ) {
		if (levels == null || levels.length < sizeX * sizeZ) {
			levels = new float[sizeX * sizeZ];
		}
		Arrays.fill(levels, 0, sizeX * sizeZ, this.rainfall);
		return levels;
	}

	@Override
	public boolean allBlocksIn(int x, int z, int radius, List allowed) {
		return allowed.contains(this.biome);
	}

	/** A random position in the square around (x, z) when the one biome is allowed, else null. */
	@Override
	public Vector32 pickRandomPosition(int x, int z, int radius, List allowed, Random random) {
		return allowed.contains(this.biome) ? new Vector32(x - radius + random.nextInt(radius * 2 + 1), 0, z - radius + random.nextInt(radius * 2 + 1)) : null;
	}
}
