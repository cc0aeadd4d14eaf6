package flashy;

import java.util.Random;

/**
 * The random source shared by the AI goals that have no mob of their own to ask.
 */
public final class Globals {

	private static final Random random = new Random();

	private Globals() {
	}

	public static Random getRandom() {
		return random;
	}
}
