// Stand-in for the host game's block kind the first commit names BlockPitcherCrop (the path finder treats it as a
// blocker beside fences and rails): nothing beyond the kind.
package flashy;

public class BlockPitcherCrop extends Block {
	public BlockPitcherCrop(BlockState2 material) {
		super(material);
	}
}
