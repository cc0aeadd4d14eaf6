package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class Guard {

	private static boolean flag;

	private Guard() {
	}

	public static boolean isValid() {
		return !flag;
	}
}
