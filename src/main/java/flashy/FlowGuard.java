package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class FlowGuard {

	private static boolean flag;

	private FlowGuard() {
	}

	public static boolean isActive() {
		return flag;
	}

	public static boolean isEnabled() {
		return !flag;
	}

	public static boolean isSuppressed() {
		return flag;
	}

	public static boolean off() {
		return flag;
	}

	public static boolean on() {
		return !flag;
	}

	public static boolean skipRectSorting() {
		return flag;
	}

	public static boolean sortSpanBounds() {
		return !flag;
	}
}
