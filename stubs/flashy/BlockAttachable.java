// Stand-in for the host game's breakable see-through block base (glass-like): keeps whether faces to the same block are drawn.
package flashy;

public class BlockAttachable extends Block {
	protected final boolean ignoreSimilarity;

	protected BlockAttachable(BlockState2 material, boolean ignoreSimilarity) {
		this(material, ignoreSimilarity, material.getType());
	}

	protected BlockAttachable(BlockState2 material, boolean ignoreSimilarity, BlockType mapColor) {
		super(material, mapColor);
		this.ignoreSimilarity = ignoreSimilarity;
	}
}
