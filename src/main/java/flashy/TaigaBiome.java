package flashy;

/** A biome of the conifer kind (ids 5, 19, 30 to 33): variant 0 the common form, 1 and 2 the tall forms. */
public class TaigaBiome extends Biome {
	protected final int variant;

	public TaigaBiome(int id, int variant) {
		super(id);
		this.variant = variant;
	}
}
