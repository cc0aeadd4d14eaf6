// Stand-in for the host game's operating-system kind as GlErrorScreen switches on it: MAIN for Windows, ALTERNATE for macOS, OTHER for the rest, read from os.name.
package flashy;

import java.util.Locale;

public enum GraphicsApi {
	MAIN,
	ALTERNATE,
	OTHER;

	public static GraphicsApi current() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.contains("win")) return MAIN;
		if (os.contains("mac")) return ALTERNATE;
		return OTHER;
	}
}
