package flashy;

import java.util.List;
import java.util.Random;

/** A piece set at the end of a village path (DungeonGenerator). Its size and layout are not in the project: the piece is one block large, and its building (ShapeFeature's) places nothing. */
public class FillerPiece extends GeneratedPiece2 {
	public FillerPiece() {
	}

	public FillerPiece(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** The piece's box at (x, y, z), or null when it meets a placed piece. */
	public static BoundingBox findBounds(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return ShapeFeature.findIntersecting(pieces, box) != null ? null : box;
	}
}
