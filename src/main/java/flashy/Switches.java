package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class Switches {

	private static boolean flag;

	private Switches() {
	}

	public static boolean normalFlow() {
		return !flag;
	}

	public static boolean skipFlow() {
		return flag;
	}
}
