package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class ControlFlags {

	private static boolean flag;

	private ControlFlags() {
	}

	public static boolean honorSticky() {
		return !flag;
	}

	public static boolean isEnabled() {
		return !flag;
	}

	public static boolean isSet() {
		return !flag;
	}

	public static boolean skipChecks() {
		return flag;
	}
}
