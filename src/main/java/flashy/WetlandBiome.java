package flashy;

/** The biome Biome names swampMarsh (id 25). */
public class WetlandBiome extends Biome {
	public WetlandBiome(int id) {
		super(id);
	}
}
