package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class JvmOptimizer {

	private static boolean flag;

	private JvmOptimizer() {
	}

	public static boolean isActive() {
		return !flag;
	}

	public static boolean isInverted() {
		return flag;
	}
}
