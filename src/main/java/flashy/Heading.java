package flashy;

/** What fills the doorway of a corridor piece. */
public enum Heading {
	OPENING,
	WOOD_DOOR,
	GRATES,
	IRON_DOOR;

	/** The plain doorway. */
	public static final Heading DEFAULT = OPENING;
	/** The barred doorway of an entrance. */
	public static final Heading ENTRANCE = GRATES;
}
