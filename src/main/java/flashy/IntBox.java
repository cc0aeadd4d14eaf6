package flashy;

/**
 * The client's key event: the code of a key that was pressed.
 */
public class IntBox {
	private final int value;

	public IntBox(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
