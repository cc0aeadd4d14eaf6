package flashy;

/**
 * Posted on the client's event bus while the world is drawn; the value is the partial tick.
 */
public class FloatBox {
	private final float value;

	public FloatBox(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
