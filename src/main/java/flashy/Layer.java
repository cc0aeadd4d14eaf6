package flashy;

/** One layer of a flat world: a block state repeated over a number of levels from its bottom level up. */
public class Layer {
	private final int thickness;
	private final BindingState state;
	private int minY;

	public Layer(int thickness, BindingState state) {
		this.thickness = thickness;
		this.state = state;
	}

	public int getThickness() {
		return this.thickness;
	}

	public BindingState getBlockState() {
		return this.state;
	}

	public int getMinY() {
		return this.minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}
}
