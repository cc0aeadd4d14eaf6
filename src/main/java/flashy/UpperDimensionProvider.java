package flashy;

/** The upper dimension (id 1): no sky light, the island generator. */
public class UpperDimensionProvider extends DimensionProvider {
	public UpperDimensionProvider() {
		this.dimensionId = 1;
		this.hasCeiling = true;
	}

	@Override
	public TileContainer createChunkProvider() {
		return new TerrainGenerator(this.world, this.world.getSeed());
	}

	@Override
	public String getDisplayName() {
		return "Upper";
	}

	@Override
	public String getName() {
		return "upper";
	}
}
