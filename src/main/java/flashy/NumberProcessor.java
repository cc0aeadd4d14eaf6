package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * each method answers the flag or its negation, whichever its callers' normal path reads.
 */
public final class NumberProcessor {

	private static boolean flag;

	private NumberProcessor() {
	}

	public static boolean isChecked() {
		return !flag;
	}

	public static boolean isAlternate() {
		return flag;
	}
}
