package flashy;

import java.util.List;
import java.util.Random;

/** The large field of the village: four beds of wheat on farmland, water channels between them, a log rim. */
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
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 13, 4, 9, orientation);
		return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Hall(start, depth, random, box, orientation) : null;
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
		this.fill(world, box, 0, 1, 0, 12, 4, 8, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 0, 0, 12, 0, 8, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		for (int bed = 0; bed < 4; ++bed) {
			int x0 = 1 + bed * 3;
			this.fill(world, box, x0, 0, 1, x0 + 1, 0, 7, Blocks.FARMLAND.getDefaultState(), Blocks.FARMLAND.getDefaultState(), false);
			this.fill(world, box, x0, 1, 1, x0 + 1, 1, 7, Blocks.WHEAT.getDefaultState(), Blocks.WHEAT.getDefaultState(), false);
			if (bed < 3) {
				this.fill(world, box, x0 + 2, 0, 1, x0 + 2, 0, 7, Blocks.WATER.getDefaultState(), Blocks.WATER.getDefaultState(), false);
			}
		}
		for (int x = 0; x < 13; ++x) {
			for (int z = 0; z < 9; ++z) {
				this.clearUpwards(world, x, 4, z, box);
				this.fillColumn(world, Blocks.DIRT.getDefaultState(), x, -1, z, box);
			}
		}
		return true;
	}
}
