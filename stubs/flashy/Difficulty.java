// Stand-in for the host game's difficulty enum: the difficulties the first commit names, numbered in order.
package flashy;

public enum Difficulty {
	PEACEFUL(0),
	NORMAL(1),
	HARD(2);

	private final int id;
	private final String key;

	/** The key is the constant's name in lower case. */
	Difficulty(int id) {
		this.id = id;
		this.key = this.name().toLowerCase(java.util.Locale.ROOT);
	}

	public int getId() {
		return this.id;
	}

	public String getKey() {
		return this.key;
	}

	/** The difficulty with this id, counted modulo the difficulties. */
	public static Difficulty byId(int id) {
		return values()[Math.floorMod(id, values().length)];
	}

	public static Difficulty fromId(int id) {
		return byId(id);
	}
}
