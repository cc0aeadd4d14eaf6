package flashy;

import java.util.List;
import java.util.Random;

/**
 * Grows a mine layout: each exit of a placed piece asks for a new corridor, crossing or stairway,
 * as long as the layout stays near its first piece and not too deep.
 */
final class Partitions {
	private Partitions() {
	}

	/** The loot of a mine's chest carts: the project does not hold its entries, so none. */
	static List getLootEntries() {
		return new java.util.ArrayList();
	}

	/**
	 * A piece for the exit at (x, y, z): a crossing, a stairway or a corridor, each as likely (the
	 * project gives no weights); null when the chosen kind finds no room there.
	 */
	private static ShapeFeature createPiece(List pieces, Random random, int x, int y, int z, Direction2 facing, int depth) {
		int roll = random.nextInt(3);
		if (roll == 2) {
			BoundingBox box = CrossPiece.findPlacement(pieces, random, x, y, z, facing);
			if (box != null) {
				return new CrossPiece(depth, random, box, facing);
			}
		} else if (roll == 1) {
			BoundingBox box = Branch.createPiece(pieces, random, x, y, z, facing);
			if (box != null) {
				return new Branch(depth, random, box, facing);
			}
		} else {
			BoundingBox box = ShaftPiece.findPlacement(pieces, random, x, y, z, facing);
			if (box != null) {
				return new ShaftPiece(depth, random, box, facing);
			}
		}
		return null;
	}

	/**
	 * Adds a piece at the exit unless depth is past 50 or the exit lies more than 112 blocks (x or z)
	 * from the first piece (the limits of the project's other layouts, DungeonGenerator's and
	 * StructureGenerator2's); the new piece then grows its own exits. Returns the piece or null.
	 */
	static ShapeFeature addPiece(ShapeFeature start, List pieces, Random random, int x, int y, int z, Direction2 facing, int depth) {
		if (depth > 50) {
			return null;
		}
		if (Math.abs(x - start.getBounds().minX) > 112 || Math.abs(z - start.getBounds().minZ) > 112) {
			return null;
		}
		ShapeFeature piece = createPiece(pieces, random, x, y, z, facing, depth + 1);
		if (piece != null) {
			pieces.add(piece);
			piece.distribute(start, pieces, random);
		}
		return piece;
	}

	static ShapeFeature placePartition(ShapeFeature start, List pieces, Random random, int x, int y, int z, Direction2 facing, int depth) {
		return addPiece(start, pieces, random, x, y, z, facing, depth);
	}

	static ShapeFeature placeStructure(ShapeFeature start, List pieces, Random random, int x, int y, int z, Direction2 facing, int depth) {
		return addPiece(start, pieces, random, x, y, z, facing, depth);
	}
}
