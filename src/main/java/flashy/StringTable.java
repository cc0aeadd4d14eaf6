package flashy;

/**
 * Reads the text forms of setting values.
 */
public final class StringTable {
	private StringTable() {
	}

	/** "true" or "false" in any case; anything else gives null. */
	public static Boolean lookupBoolean(String text) {
		if ("true".equalsIgnoreCase(text)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(text)) {
			return Boolean.FALSE;
		}
		return null;
	}
}
