// Stand-in for the host game's world type (generator kind of a world, saved by name).
package flashy;

public enum Tier {
	NONE("default"),
	LOW("flat"),
	CRITICAL("customized"),
	MAXIMUM("default_1_1"),
	UNKNOWN("debug_all_block_states");

	private final String name;

	Tier(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/** The world type of this name (case ignored), or null. */
	public static Tier resolve(String name) {
		for (Tier tier : values()) {
			if (tier.name.equalsIgnoreCase(name)) {
				return tier;
			}
		}
		return null;
	}
}
