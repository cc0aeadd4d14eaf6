package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags): false in a normal run.
 */
public final class StartupQuery {

	private static boolean flag;

	private StartupQuery() {
	}

	public static boolean getAsyncCheck() {
		return flag;
	}
}
