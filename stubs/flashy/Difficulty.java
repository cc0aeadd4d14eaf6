// Stand-in for the host game's difficulty enum.
package flashy;

public enum Difficulty {
	PEACEFUL(0, "options.difficulty.peaceful"),
	EASY(1, "options.difficulty.easy"),
	NORMAL(2, "options.difficulty.normal"),
	HARD(3, "options.difficulty.hard");

	private final int id;
	private final String key;

	Difficulty(int id, String key) {
		this.id = id;
		this.key = key;
	}

	public int getId() {
		return this.id;
	}

	public String getKey() {
		return this.key;
	}

	/** The difficulty with this id, counted modulo the four difficulties. */
	public static Difficulty byId(int id) {
		return values()[Math.floorMod(id, values().length)];
	}

	public static Difficulty fromId(int id) {
		return byId(id);
	}
}
