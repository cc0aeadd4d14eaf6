package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class RuntimeFlags {

	private static boolean flag;

	private RuntimeFlags() {
	}

	public static boolean active() {
		return flag;
	}

	public static boolean compareFields() {
		return !flag;
	}

	public static boolean enabled() {
		return !flag;
	}

	public static boolean isActive() {
		return !flag;
	}

	public static boolean isEnabled() {
		return !flag;
	}

	public static boolean isInverted() {
		return flag;
	}

	public static boolean isNullCheck() {
		return !flag;
	}

	public static boolean isQuickCheck() {
		return flag;
	}

	public static boolean isReady() {
		return !flag;
	}

	public static boolean isSet() {
		return flag;
	}

	public static boolean parityCheck() {
		return flag;
	}

	public static boolean shortCircuit() {
		return flag;
	}

	public static boolean useCachedTables() {
		return !flag;
	}
}
