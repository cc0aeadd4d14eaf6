package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class FlowFlags {

	private static boolean flag;

	private FlowFlags() {
	}

	public static boolean isEnabled() {
		return !flag;
	}

	public static boolean lerpFlag() {
		return !flag;
	}

	public static boolean notifyFlag() {
		return !flag;
	}
}
