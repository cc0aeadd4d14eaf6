// Stand-in for the host game's creative tabs under the names some first-commit blocks and items give them (the other files use the first commit's own Kind constants): nothing in the project says which Kind each of these names is, so none is set.
package flashy;

public final class CreativeTabs {
	public static Kind REDSTONE;
	public static Kind MISC;
	public static Kind BLOCKS;
	public static Kind BUILDING;
	public static Kind BUILDING_BLOCKS;
	public static Kind MACHINES;
	public static Kind DECORATION;
	public static Kind DECORATIONS;
	public static Kind PLANTS;

	private CreativeTabs() {
	}
}
