package flashy;

/** A biome of the ocean kind (the oceans' ids 0, 10 and 24). */
public class HillBiome extends Biome {
	public HillBiome(int id) {
		super(id);
	}
}
