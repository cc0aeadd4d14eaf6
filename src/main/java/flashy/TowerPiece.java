package flashy;

import java.util.List;
import java.util.Random;

/** A piece of the stronghold layout (StructureGenerator2's list) with an exit ahead. Its size and layout are not in the project: the piece is one block large, its exit leaves from that block, and its building (ShapeFeature's) places nothing. */
public class TowerPiece extends CellStepper {
	public TowerPiece() {
	}

	public TowerPiece(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth);
		this.orientation = orientation;
		this.mode = this.chooseMode(random);
		this.bounds = box;
	}

	/** A piece entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static TowerPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new TowerPiece(depth, random, box, orientation) : null;
	}

	@Override
	public void distribute(ShapeFeature start, List pieces, Random random) {
		this.spawnNext((PieceContainer) start, pieces, random, 0, 0);
	}
}
