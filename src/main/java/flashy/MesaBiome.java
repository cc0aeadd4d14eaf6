package flashy;

/** A biome of the dry sand kind (ids 2 and 17). */
public class MesaBiome extends Biome {
	public MesaBiome(int id) {
		super(id);
	}
}
