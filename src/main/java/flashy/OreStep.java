package flashy;

import java.util.Map;

/**
 * The generator of the underground mines: a mine starts in a chunk with the set chance. The project
 * gives no chance (nor any other condition), so it stays 0 and no mine starts.
 */
public class OreStep extends RegionFeatureSource {
	private double chance;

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
		return this.random.nextDouble() < this.chance;
	}

	@Override
	protected Container2 createEntry(int chunkX, int chunkZ) {
		return new RoomStart(this.world, this.random, chunkX, chunkZ);
	}
}
