// Stand-in for the host game's sky-layer blend modes: the mode names and the GL blend of each are not in the project, so every name reads as the default mode and applying a mode sets no GL state.
package flashy;

public final class BlendMode {
	/** The mode ColorTimeline starts with. */
	public static final int DEFAULT = 1;

	private BlendMode() {
	}

	public static int parse(String name) {
		return DEFAULT;
	}

	public static void apply(int mode, float alpha) {
	}
}
