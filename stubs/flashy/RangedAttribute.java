// Stand-in for the host game's ranged attribute: a named attribute with a default value whose values are clamped to [min, max].
package flashy;

public class RangedAttribute implements Node {
	private final Node parent;
	private final String name;
	private final double defaultValue;
	private final double minimum;
	private final double maximum;
	private String description;
	private boolean shouldWatch;

	public RangedAttribute(Node parent, String name, double defaultValue, double minimum, double maximum) {
		this.parent = parent;
		this.name = name;
		this.defaultValue = defaultValue;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public RangedAttribute setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getDescription() {
		return this.description;
	}

	public RangedAttribute setShouldWatch(boolean shouldWatch) {
		this.shouldWatch = shouldWatch;
		return this;
	}

	@Override
	public double transform(double value) {
		return Math.max(this.minimum, Math.min(this.maximum, value));
	}

	@Override
	public Node getParent() {
		return this.parent;
	}

	@Override
	public double getWeight() {
		return this.defaultValue;
	}

	@Override
	public boolean isEnabled() {
		return this.shouldWatch;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
