package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run,
 * its negation for a method whose name states the normal state.
 */
public final class FlowControl {

	private static boolean flag;

	private FlowControl() {
	}

	public static boolean inverted() {
		return flag;
	}

	public static boolean isActive() {
		return !flag;
	}

	public static boolean isNormal() {
		return !flag;
	}

	public static boolean isShortcut() {
		return flag;
	}
}
