package flashy;

/** A biome of the plateau kind (ids 37 to 39): bryce marks the eroded form, forest the wooded form. */
public class PlateauBiome extends Biome {
	protected final boolean bryce;
	protected final boolean forest;

	public PlateauBiome(int id, boolean bryce, boolean forest) {
		super(id);
		this.bryce = bryce;
		this.forest = forest;
	}
}
