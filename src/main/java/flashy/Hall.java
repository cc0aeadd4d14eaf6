package flashy;

import java.util.List;
import java.util.Random;

/** A piece of the village (DungeonGenerator's list). Its size and layout are not in the project: the piece is one block large, and its building (ShapeFeature's) places nothing. */
public class Hall extends GeneratedPiece2 {
	public Hall() {
	}

	public Hall(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** A piece whose entrance lies at (x, y, z), or null when its box is unusable or taken. */
	public static Hall create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Hall(start, depth, random, box, orientation) : null;
	}
}
