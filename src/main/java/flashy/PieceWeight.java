package flashy;

/** A kind of piece a layout may add: its class, its weight in the draw and how many it may add. */
public class PieceWeight {
	public final Class clazz;
	public final int slot;
	public int cursor;
	public int flags;

	public PieceWeight(Class clazz, int weight, int limit) {
		this.clazz = clazz;
		this.slot = weight;
		this.flags = limit;
	}

	/** Whether another piece of this kind may be added at this depth. */
	public boolean isFlagged(int depth) {
		return this.flags == 0 || this.cursor < this.flags;
	}

	/** Whether the limit is used up. */
	public boolean isReady() {
		return this.flags > 0 && this.cursor >= this.flags;
	}
}
