// Stand-in for the host game's fence block kind (leads tie to it, torches stand on it, the path finder treats it as
// a barrier; the first commit names it RepeaterBlock): nothing beyond the kind.
package flashy;

public class RepeaterBlock extends Block {
	public RepeaterBlock(BlockState2 material) {
		super(material);
	}
}
