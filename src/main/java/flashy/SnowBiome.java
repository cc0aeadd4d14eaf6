package flashy;

/** A biome of the frozen kind (ids 12, 13); spiked marks the spiked form. */
public class SnowBiome extends Biome {
	protected final boolean spiked;

	public SnowBiome(int id, boolean spiked) {
		super(id);
		this.spiked = spiked;
	}
}
