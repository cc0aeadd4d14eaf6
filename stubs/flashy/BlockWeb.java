// Stand-in for the host game's fence-gate-like block kind the first commit names BlockWeb (checked beside fences
// and rails by the player and the path finder): nothing beyond the kind.
package flashy;

public class BlockWeb extends Block {
	/** The property the block-state mapper names (ResolverRegistry): unset, no block registers it. */
	public static Property2 PROPERTY;

	public BlockWeb(BlockState2 material) {
		super(material);
	}
}
