package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class ClientFlags {

	private static boolean flag;

	private ClientFlags() {
	}

	public static boolean isActive() {
		return !flag;
	}
}
