package flashy;

import java.util.List;
import java.util.Random;

/** A piece of the stronghold layout, one block large like TowerPiece (its size and layout are not in the project). */
public class StraightPiece extends TowerPiece {
	public StraightPiece() {
	}

	public StraightPiece(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth, random, box, orientation);
	}

	/** A piece entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static StraightPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new StraightPiece(depth, random, box, orientation) : null;
	}
}
