package flashy;

import java.util.List;
import java.util.Random;

/**
 * A spiral stairway of the stronghold layout: a 5 x 11 x 5 stone shaft whose steps wind down around
 * a centre column from the entry near its top to the exit at its foot. The layout's first piece is
 * one of these (see PieceContainer).
 */
public class EncodedFeature extends CellStepper {
	/** Step positions (x, z) around the centre column, in the order the stairway descends. */
	private static final int[][] RING = {{1, 1}, {2, 1}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {1, 3}, {1, 2}};

	protected boolean isSource;

	public EncodedFeature() {
	}

	/** The first piece of a layout, at (x, 64, z) with a random horizontal orientation. */
	public EncodedFeature(int depth, Random random, int x, int z) {
		super(depth);
		this.isSource = true;
		this.orientation = Direction2.Plane.HORIZONTAL.random(random);
		this.mode = Heading.OPENING;
		this.bounds = new BoundingBox(x, 64, z, x + 4, 74, z + 4);
	}

	public EncodedFeature(int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(depth);
		this.orientation = orientation;
		this.mode = this.chooseMode(random);
		this.bounds = box;
	}

	/** A stairway entered at (x, y, z), or null when its box is too low or meets a placed piece. */
	public static EncodedFeature create(List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, -1, -7, 0, 5, 11, 5, orientation);
		return hasContent(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new EncodedFeature(depth, random, box, orientation) : null;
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
		this.fillWithPicker(world, box, 0, 0, 0, 4, 10, 4, true, random, StructureGenerator2.getFallback());
		this.emitSprites(world, random, box, this.mode, 1, 7, 0);
		this.emitSprites(world, random, box, Heading.OPENING, 1, 1, 4);
		BindingState stone = Blocks.BRICKS.defaultState();
		for (int y = 1; y <= 9; ++y) {
			this.placeBlock(world, stone, 2, y, 2, box);
		}
		// One step per level, walking round the column from the top level down to the floor.
		int step = 0;
		for (int y = 9; y >= 1; --y) {
			int[] at = RING[step % RING.length];
			this.placeBlock(world, stone, at[0], y, at[1], box);
			++step;
		}
		return true;
	}
}
