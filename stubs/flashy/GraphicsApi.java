// Stand-in for the host game's operating-system kind as GlErrorScreen switches on it: the project names no system for MAIN or ALTERNATE, so every system is OTHER.
package flashy;

public enum GraphicsApi {
	MAIN,
	ALTERNATE,
	OTHER;

	public static GraphicsApi current() {
		return OTHER;
	}
}
