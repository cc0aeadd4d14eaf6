package flashy;

import java.util.List;
import java.util.Random;

/** A short corridor of the stronghold layout: 5 x 5 x 7 of stone, a doorway at each end. */
public class TowerPiece extends CellStepper {
	public TowerPiece() {
	}

	public TowerPiece(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth);
		this.orientation = orientation;
		this.mode = this.chooseMode(random);
		this.bounds = box;
	}

	/** A corridor entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static TowerPiece create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, -1, -1, 0, 5, 5, 7, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new TowerPiece(depth, random, box, orientation) : null;
	}

	@Override
	public void distribute(ShapeFeature start, List pieces, Random random) {
		this.spawnNext((PieceContainer) start, pieces, random, 1, 1);
	}

	@Override
	public boolean tryPlace(World world, Random random, BoundingBox box) {
		if (this.hasExposedFace(world, box)) {
			return false;
		}
		this.fillWithPicker(world, box, 0, 0, 0, 4, 4, 6, true, random, StructureGenerator2.getFallback());
		this.fillAir(world, box, 1, 1, 1, 3, 3, 5);
		this.emitSprites(world, random, box, this.mode, 1, 1, 0);
		this.emitSprites(world, random, box, Heading.OPENING, 1, 1, 6);
		return true;
	}
}
