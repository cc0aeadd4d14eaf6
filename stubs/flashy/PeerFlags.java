// Stand-in for the obfuscator's flow flags under the name PeerFlags: each answers false in a normal run.
package flashy;

public final class PeerFlags {
	private static boolean flag;

	private PeerFlags() {
	}

	public static boolean debug() {
		return flag;
	}

	public static boolean running() {
		return flag;
	}
}
