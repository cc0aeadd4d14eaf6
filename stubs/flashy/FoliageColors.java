// Stand-in for the host game's foliage colour helper: the foliage colour of the biome at a position.
package flashy;

public final class FoliageColors {
	private FoliageColors() {
	}

	public static int getColor(BlockAccess access, Vector32 pos) {
		return access.getBiome(pos).getFoliageColorAt(pos);
	}

	/** The basic foliage colour (WireBlock2): the first commit's own fixed one, as LeafBlock reads it. */
	public static int getBasicColor() {
		return ColorTable.getMask();
	}
}
