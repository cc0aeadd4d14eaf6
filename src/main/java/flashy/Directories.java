package flashy;

import java.io.File;

/**
 * The directory the client keeps its files in: the game's data directory, set when the client
 * starts.
 */
public final class Directories {
	public static File base;

	private Directories() {
	}
}
