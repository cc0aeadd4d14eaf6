package flashy;

import java.util.Iterator;
import java.util.Map;

/**
 * The generator of the underground mines: a mine starts in a chunk with the set chance, and only
 * ever farther out than a random distance of up to 80 chunks from the world's centre.
 */
public class OreStep extends RegionFeatureSource {
	private double chance = 0.004D;

	public OreStep() {
	}

	/** Takes the "chance" option (a number) when the map holds it. */
	public OreStep(Map options) {
		Iterator iterator = options.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if ("chance".equals(entry.getKey())) {
				this.chance = FastMath.parseDoubleOr((String) entry.getValue(), this.chance);
			}
		}
	}

	@Override
	public String getName() {
		return "Mine";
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
