package flashy;

/** The biome of the upper dimension (id 9). */
public class EndBiome extends Biome {
	public EndBiome(int id) {
		super(id);
	}
}
