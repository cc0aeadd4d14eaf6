package flashy;

/** A biome of the jungle kind (ids 21 to 23); edge marks the edge form. */
public class JungleBiome extends Biome {
	protected final boolean edge;

	public JungleBiome(int id, boolean edge) {
		super(id);
		this.edge = edge;
	}
}
