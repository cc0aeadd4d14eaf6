package flashy;

import java.util.Random;

/**
 * The block picker of the temple walls (TemplePiece fills its walls and floors through it). The
 * mix of stones it picks from is not in the project: it picks the one stone the pieces are built
 * of (ShapeFeature's) for every position.
 */
public class LayoutCache extends BlockPicker {
	@Override
	public void generate(Random random, int x, int y, int z, boolean edge) {
		this.stateOrdinals = Blocks.stoneRegistry.getDefaultState();
	}
}
