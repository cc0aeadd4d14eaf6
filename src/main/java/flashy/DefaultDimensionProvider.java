package flashy;

/** The surface dimension (id 0): sky light, no ceiling, the world type's own generator. */
public class DefaultDimensionProvider extends DimensionProvider {
	public DefaultDimensionProvider() {
		this.dimensionId = 0;
		this.skyLight = true;
	}

	@Override
	public String getDisplayName() {
		return "Surface";
	}

	@Override
	public String getName() {
		return "surface";
	}
}
