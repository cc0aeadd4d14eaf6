package flashy;

/** The lower dimension (id -1): no sky light, a ceiling, the cave-world generator. */
public class LowerDimensionProvider extends DimensionProvider {
	public LowerDimensionProvider() {
		this.dimensionId = -1;
		this.hasCeiling = true;
	}

	@Override
	public TileContainer createChunkProvider() {
		return new ChunkGenerator(this.world, this.world.getWorldInfo().getSettings(), this.world.getSeed());
	}

	/** Water placed here boils away. */
	@Override
	public boolean evaporatesWater() {
		return true;
	}

	@Override
	public String getDisplayName() {
		return "Lower";
	}

	@Override
	public String getName() {
		return "lower";
	}
}
