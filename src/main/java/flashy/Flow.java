package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class Flow {

	private static boolean flag;

	private Flow() {
	}

	public static boolean check() {
		return !flag;
	}
}
