package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class ControlFlags {

	private static boolean flag;

	private ControlFlags() {
	}

	public static boolean honorSticky() {
		return !flag;
	}

	public static boolean isEnabled() {
		return flag;
	}

	public static boolean isSet() {
		return flag;
	}

	public static boolean skipChecks() {
		return flag;
	}
}
