package flashy;

/** A biome of the island kind (ids 14 and 15). */
public class EmptyFeature extends Biome {
	public EmptyFeature(int id) {
		super(id);
	}
}
