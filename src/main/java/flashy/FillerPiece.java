package flashy;

import java.util.List;
import java.util.Random;

/** A lamp post of the village: a fence post topped with wool and torches, set at the end of a path. */
public class FillerPiece extends GeneratedPiece2 {
	public FillerPiece() {
	}

	public FillerPiece(StructureStart start, int depth, Random random, BoundingBox box, Direction2 orientation) {
		super(start, depth);
		this.orientation = orientation;
		this.bounds = box;
	}

	/** The post's box at (x, y, z), or null when it meets a placed piece. */
	public static BoundingBox findBounds(StructureStart start, List pieces, Random random, int x, int y, int z, Direction2 orientation) {
		BoundingBox box = BoundingBox.fromRotation(x, y, z, 0, 0, 0, 3, 4, 2, orientation);
		return ShapeFeature.findIntersecting(pieces, box) != null ? null : box;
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
		this.fill(world, box, 0, 0, 0, 2, 3, 1, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
		this.placeBlock(world, Blocks.FENCE.getDefaultState(), 1, 0, 0, box);
		this.placeBlock(world, Blocks.FENCE.getDefaultState(), 1, 1, 0, box);
		this.placeBlock(world, Blocks.FENCE.getDefaultState(), 1, 2, 0, box);
		this.placeBlock(world, Blocks.wool.getDefaultState(), 1, 3, 0, box);
		this.placeBlock(world, Blocks.TORCH.getDefaultState(), 0, 3, 0, box);
		this.placeBlock(world, Blocks.TORCH.getDefaultState(), 2, 3, 0, box);
		this.placeBlock(world, Blocks.TORCH.getDefaultState(), 1, 3, 1, box);
		return true;
	}
}
