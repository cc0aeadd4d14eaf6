/*
 * Mutable entry pairing a fixed kind and target with a settable index and count.
 */
package flashy;

public class SlotEntry {

	private int index;

	private int count;

	final private Vector32 target;

	final private int kind;

	public void setIndex(int index) {
		this.index = index;
	}

	public Vector32 getTarget() {
		return target;
	}

	public int getCount() {
		return count;
	}

	public SlotEntry(int kind, Vector32 target) {
		this.kind = kind;
		this.target = target;
	}

	public int getIndex() {
		return index;
	}

	public void setCount(int count) {
		// While the flag is set, the count stays unchanged.
		if (Flags.isSet())
			return;
		// values above 10 are capped
		if (count > 10) {
			// So setCount(15) stores 10, while zero or negative values pass through.
			count = 10;
		}
		this.count = count;
	}

}
