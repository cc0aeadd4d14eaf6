package flashy;

/** The height settings of a biome: its base height and how much the terrain varies around it. */
public class BiomeConfig {
	public float minTemperature;
	public float minDownfall;

	public BiomeConfig(float baseHeight, float variation) {
		this.minTemperature = baseHeight;
		this.minDownfall = variation;
	}

	/** The same settings flattened: base height times 0.8, variation times 0.6. */
	public BiomeConfig scaled() {
		return new BiomeConfig(this.minTemperature * 0.8F, this.minDownfall * 0.6F);
	}
}
