package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * isVisible answers its negation, the state its callers' normal path reads.
 */
public final class HudState {

	private static boolean flag;

	private HudState() {
	}

	public static boolean isVisible() {
		return !flag;
	}
}
