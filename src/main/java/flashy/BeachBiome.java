package flashy;

/** A biome of the shore kind (ids 16 and 26). */
public class BeachBiome extends Biome {
	public BeachBiome(int id) {
		super(id);
	}
}
