package flashy;

import java.util.List;
import java.util.Random;

/**
 * A piece of the stronghold layout (StructureGenerator2's list) with an exit ahead; the layout's
 * first piece is one of these (see PieceContainer). Its size and layout are not in the project:
 * the piece is one block large, its exit leaves from that block, and its building (ShapeFeature's)
 * places nothing.
 */
public class EncodedFeature extends CellStepper {
	protected boolean isSource;

	public EncodedFeature() {
	}

	/** The first piece of a layout, one block at (x, 64, z) (the height GeneratedPiece2 and EncryptedStringBase use), with a random horizontal orientation. */
	public EncodedFeature(int depth, Random random, int x, int z) {
		super(depth);
		this.isSource = true;
		this.orientation = Direction2.Plane.HORIZONTAL.random(random);
		this.mode = Heading.OPENING;
		this.bounds = new BoundingBox(x, 64, z, x, 64, z);
	}

	public EncodedFeature(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth);
		this.orientation = orientation;
		this.mode = this.chooseMode(random);
		this.bounds = box;
	}

	/** A piece entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static EncodedFeature create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 1, 1, 1, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new EncodedFeature(depth, random, box, orientation) : null;
	}

	@Override
	public void distribute(ShapeFeature start, List pieces, Random random) {
		this.spawnNext((PieceContainer) start, pieces, random, 0, 0);
	}
}
