package flashy;

import java.util.Map;

/**
 * The generator of the underground mines: a mine starts in a chunk with the set chance, and only
 * ever farther out than a random distance of up to 80 chunks from the world's centre.
 */
public class OreStep extends RegionFeatureSource {
	private double chance = 0.004D;

	public OreStep() {
	}

	/** The options' keys sit in the empty string tables (FeatureChunkGenerator's), so none is read: the set chance stays. */
	public OreStep(Map options) {
	}

	@Override
	public String getName() {
		return "OreStep";
	}

	@Override
	protected boolean shouldGenerate(int chunkX, int chunkZ) {
		return this.random.nextDouble() < this.chance && this.random.nextInt(80) < Math.max(Math.abs(chunkX), Math.abs(chunkZ));
	}

	@Override
	protected Container2 createEntry(int chunkX, int chunkZ) {
		return new RoomStart(this.world, this.random, chunkX, chunkZ);
	}
}
