package flashy;

import java.util.List;
import java.util.Random;

/** A small house of the village: cobblestone base, plank walls on log corners, a door in front. */
public class Corridor extends GeneratedPiece2 {
	public Corridor() {
	}

	public Corridor(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** A piece whose entrance lies at (x, y, z), or null when its box is unusable or taken. */
	public static Corridor create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 5, 6, 5, orientation);
		return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Corridor(start, depth, random, box, orientation) : null;
	}

	@Override
	public boolean generate(World world, Random random, BoundingBox box) {
		if (this.slot < 0) {
			this.slot = this.countAvailable(world, box);
			if (this.slot < 0) {
				return true;
			}
			this.bounds.offset(0, this.slot - this.bounds.maxY + 6 - 1, 0);
		}
		this.fill(world, box, 0, 1, 0, 4, 5, 4, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 0, 0, 4, 0, 4, Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), false);
		this.fill(world, box, 0, 1, 0, 4, 4, 4, Blocks.PLANKS.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 1, 0, 0, 4, 0, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		this.fill(world, box, 4, 1, 0, 4, 4, 0, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		this.fill(world, box, 0, 1, 4, 0, 4, 4, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		this.fill(world, box, 4, 1, 4, 4, 4, 4, Blocks.LOG.getDefaultState(), Blocks.LOG.getDefaultState(), false);
		this.fill(world, box, 0, 5, 0, 4, 5, 4, Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), false);
		this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), 0, 2, 2, box);
		this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), 4, 2, 2, box);
		this.fill(world, box, 2, 1, 0, 2, 2, 0, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		for (int x = 0; x < 5; ++x) {
			for (int z = 0; z < 5; ++z) {
				this.clearUpwards(world, x, 6, z, box);
				this.fillColumn(world, Blocks.COBBLESTONE.getDefaultState(), x, -1, z, box);
			}
		}
		return true;
	}
}
