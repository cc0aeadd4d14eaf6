// Stand-in for the host game's ranged attribute: a named attribute with a default value (the first commit's AbstractNode keeps its parent, name, default and watch flag) whose values are clamped to [min, max].
package flashy;

public class RangedAttribute extends AbstractNode {
	private final double minimum;
	private final double maximum;
	private String description;

	public RangedAttribute(Node parent, String name, double defaultValue, double minimum, double maximum) {
		super(parent, name, defaultValue);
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
		this.setEnabled(shouldWatch);
		return this;
	}

	@Override
	public double transform(double value) {
		return Math.max(this.minimum, Math.min(this.maximum, value));
	}
}
