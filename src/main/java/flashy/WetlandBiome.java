package flashy;

/** A biome of the rocky shore kind (id 25). */
public class WetlandBiome extends Biome {
	public WetlandBiome(int id) {
		super(id);
	}
}
