package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class FlowState {

	private static boolean flag;
	private static int state;

	private FlowState() {
	}

	public static boolean isActive() {
		return !flag;
	}

	/** The obfuscator's state counter that the start reads and bumps. */
	public static int getState() {
		return state;
	}

	public static void setState(int value) {
		state = value;
	}
}
