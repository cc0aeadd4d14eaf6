package flashy;

/** A biome of the hills kind (ids 3, 20, 34); variant marks the wooded form. */
public class MountainBiome extends Biome {
	protected final boolean variant;

	public MountainBiome(int id, boolean variant) {
		super(id);
		this.variant = variant;
	}
}
