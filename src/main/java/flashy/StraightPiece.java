package flashy;

import java.util.List;
import java.util.Random;

/** The straight corridor of the stronghold layout (its most common piece): 5 x 5 x 7 of stone, a doorway at each end. */
public class StraightPiece extends TowerPiece {
	public StraightPiece() {
	}

	public StraightPiece(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth, random, box, orientation);
	}

	/** A corridor entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static StraightPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, -1, -1, 0, 5, 5, 7, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new StraightPiece(depth, random, box, orientation) : null;
	}
}
