package flashy;

import java.util.List;
import java.util.Random;

/**
 * A piece of the stronghold layout (StructureGenerator2's list) with exits ahead and to both sides.
 * Its size and layout are not in the project: the piece is one block large, its exits leave from
 * that block, and its building (ShapeFeature's) places nothing.
 */
public class ForestPiece extends CellStepper {
	public ForestPiece() {
	}

	public ForestPiece(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth);
		this.orientation = orientation;
		this.mode = this.chooseMode(random);
		this.bounds = box;
	}

	/** A piece entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static ForestPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new ForestPiece(depth, random, box, orientation) : null;
	}

	@Override
	public void distribute(ShapeFeature start, List pieces, Random random) {
		PieceContainer container = (PieceContainer) start;
		this.spawnNext(container, pieces, random, 0, 0);
		this.spawnUp(container, pieces, random, 0, 0);
		this.spawnDown(container, pieces, random, 0, 0);
	}
}
