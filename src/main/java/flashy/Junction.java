package flashy;

import java.util.List;
import java.util.Random;

/** The small field of the village: two beds of wheat on farmland around a water channel, a log rim. */
public class Junction extends GeneratedPiece2 {
	public Junction() {
	}

	public Junction(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** A piece whose entrance lies at (x, y, z), or null when its box is unusable or taken. */
	public static Junction create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 7, 4, 9, orientation);
		return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Junction(start, depth, random, box, orientation) : null;
	}

	@Override
	public boolean generate(World world, Random random, BoundingBox box) {
		if (this.slot < 0) {
			this.slot = this.countAvailable(world, box);
			if (this.slot < 0) {
				return true;
			}
			this.bounds.offset(0, this.slot - this.bounds.maxY + 4 - 1, 0);
		}
		this.fill(world, box, 0, 1, 0, 6, 4, 8, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 0, 0, 6, 0, 8, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		this.fill(world, box, 1, 0, 1, 2, 0, 7, Blocks.FARMLAND.getDefaultState(), Blocks.FARMLAND.getDefaultState(), false);
		this.fill(world, box, 4, 0, 1, 5, 0, 7, Blocks.FARMLAND.getDefaultState(), Blocks.FARMLAND.getDefaultState(), false);
		this.fill(world, box, 3, 0, 1, 3, 0, 7, Blocks.WATER.getDefaultState(), Blocks.WATER.getDefaultState(), false);
		this.fill(world, box, 1, 1, 1, 2, 1, 7, Blocks.WHEAT.getDefaultState(), Blocks.WHEAT.getDefaultState(), false);
		this.fill(world, box, 4, 1, 1, 5, 1, 7, Blocks.WHEAT.getDefaultState(), Blocks.WHEAT.getDefaultState(), false);
		for (int x = 0; x < 7; ++x) {
			for (int z = 0; z < 9; ++z) {
				this.clearUpwards(world, x, 4, z, box);
				this.fillColumn(world, Blocks.DIRT.getDefaultState(), x, -1, z, box);
			}
		}
		return true;
	}
}
