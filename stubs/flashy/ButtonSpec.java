// Stand-in for the host game's slider entry of a paged options list: its range, start value and value formatter.
package flashy;

public class ButtonSpec extends PageEntry {
	private final SliderFormatter step;
	private final float min;
	private final float max;
	private final float value;

	public ButtonSpec(int id, String label, boolean visible, SliderFormatter step, float min, float max, float value) {
		super(id, label, visible);
		this.step = step;
		this.min = min;
		this.max = max;
		this.value = value;
	}

	public SliderFormatter getStep() {
		return step;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public float getValue() {
		return value;
	}
}
