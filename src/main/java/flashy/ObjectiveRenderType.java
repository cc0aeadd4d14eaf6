package flashy;

/**
 * How a scoreboard objective's scores are shown; saved and sent by name.
 */
public enum ObjectiveRenderType {
	DEFAULT, AVERAGE, HEARTS;

	public String getName() {
		return name().toLowerCase();
	}

	/** The type with that name, or DEFAULT for a name that none has. */
	public static ObjectiveRenderType byName(String name) {
		for (ObjectiveRenderType type : values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return DEFAULT;
	}

	public static ObjectiveRenderType of(String name) {
		return byName(name);
	}
}
