package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class FlowControl {

	private static boolean flag;

	private FlowControl() {
	}

	public static boolean inverted() {
		return flag;
	}

	public static boolean isActive() {
		return flag;
	}

	public static boolean isNormal() {
		return !flag;
	}

	public static boolean isShortcut() {
		return flag;
	}
}
