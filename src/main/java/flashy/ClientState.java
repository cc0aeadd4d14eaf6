package flashy;

/**
 * The obfuscator's flow flag under another name (see Flags). The flag is false in a normal run;
 * isActive answers its negation, the state its callers' normal path reads.
 */
public final class ClientState {

	private static boolean flag;

	private ClientState() {
	}

	public static boolean isActive() {
		return !flag;
	}
}
