package flashy;

import java.util.List;
import java.util.Random;

/** The workshop of the village: a cobblestone hall with a plank roof and an open front. */
public class Vault extends GeneratedPiece2 {
	public Vault() {
	}

	public Vault(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** A piece whose entrance lies at (x, y, z), or null when its box is unusable or taken. */
	public static Vault create(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation, int depth) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 10, 6, 7, orientation);
		return isValidPlacement(box) && ShapeFeature.findIntersecting(pieces, box) == null ? new Vault(start, depth, random, box, orientation) : null;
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
		this.fill(world, box, 0, 1, 0, 9, 5, 6, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 0, 0, 9, 0, 6, Blocks.COBBLESTONE.getDefaultState(), Blocks.COBBLESTONE.getDefaultState(), false);
		this.fill(world, box, 0, 1, 0, 9, 4, 6, Blocks.COBBLESTONE.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.fill(world, box, 0, 5, 0, 9, 5, 6, Blocks.PLANKS.getDefaultState(), Blocks.PLANKS.getDefaultState(), false);
		this.fill(world, box, 1, 1, 0, 3, 3, 0, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.placeBlock(world, Blocks.GLASS_PANE.getDefaultState(), 9, 2, 3, box);
		for (int x = 0; x < 10; ++x) {
			for (int z = 0; z < 7; ++z) {
				this.clearUpwards(world, x, 6, z, box);
				this.fillColumn(world, Blocks.COBBLESTONE.getDefaultState(), x, -1, z, box);
			}
		}
		return true;
	}
}
