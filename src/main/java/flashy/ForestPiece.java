package flashy;

import java.util.List;
import java.util.Random;

/**
 * A crossing of the stronghold layout: an 11 x 7 x 11 stone room entered in the middle of its front
 * wall, with exits straight ahead and to both sides.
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

	/** A crossing entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static ForestPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, -4, -3, 0, 11, 7, 11, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new ForestPiece(depth, random, box, orientation) : null;
	}

	@Override
	public void distribute(ShapeFeature start, List pieces, Random random) {
		PieceContainer container = (PieceContainer) start;
		this.spawnNext(container, pieces, random, 4, 3);
		this.spawnUp(container, pieces, random, 3, 4);
		this.spawnDown(container, pieces, random, 3, 4);
	}

	@Override
	public boolean tryPlace(World world, Random random, BoundingBox box) {
		if (this.hasExposedFace(world, box)) {
			return false;
		}
		this.fillWithPicker(world, box, 0, 0, 0, 10, 6, 10, true, random, StructureGenerator2.getFallback());
		this.fillAir(world, box, 1, 1, 1, 9, 5, 9);
		this.emitSprites(world, random, box, this.mode, 4, 3, 0);
		return true;
	}
}
