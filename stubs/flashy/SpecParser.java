// Stand-in for the host client's random-texture properties parser: splits a texture path into its name and folder; the format of the index, biome and height lists is not in the project, so each list parses to none (null: no restriction).
package flashy;

public class SpecParser {
	private final String context;

	public SpecParser(String context) {
		this.context = context;
	}

	// The last path segment without its extension.
	public String baseName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	// The path up to its last segment, or the empty string.
	public String parentOf(String path) {
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash);
	}

	public int[] parseIndices(String text) {
		return null;
	}

	public Biome[] parseBiomes(String text) {
		return null;
	}

	public FuCollection parseRangeSet(String text) {
		return null;
	}
}
