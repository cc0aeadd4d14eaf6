// Stand-in for the host game's model location: a resource location with a variant (the state or view a model is for).
package flashy;

public class Result extends ResourceLocation {
	private final String variant;

	public Result(String location, String variant) {
		super(location);
		this.variant = variant;
	}

	public Result(ResourceLocation location, String variant) {
		super(location.getDomain(), location.getPath());
		this.variant = variant;
	}

	public String getVariant() {
		return this.variant;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Result && super.equals(other) && this.variant.equals(((Result) other).variant);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + this.variant.hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + ':' + this.variant;
	}
}
