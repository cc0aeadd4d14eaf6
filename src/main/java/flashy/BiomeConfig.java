package flashy;

/** The height settings of a biome: its base height and how much the terrain varies around it. */
public class BiomeConfig {
	public float minTemperature;
	public float minDownfall;

	public BiomeConfig(float baseHeight, float variation) {
		this.minTemperature = baseHeight;
		this.minDownfall = variation;
	}

	/** A copy of the settings: the project gives no factors for the flattened form. */
	public BiomeConfig scaled() {
		return new BiomeConfig(this.minTemperature, this.minDownfall);
	}
}
