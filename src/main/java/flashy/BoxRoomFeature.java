package flashy;

import java.util.Random;

/** A slender tree: a straight trunk of 5 to 7 logs under a narrow crown. */
public class BoxRoomFeature extends AbstractGate {
	public BoxRoomFeature(boolean notify) {
		super(notify);
	}

	private boolean free(World world, Vector32 pos) {
		return pos.getY() >= 0 && pos.getY() < 256 && this.accepts(world.getBlockState(pos).getType());
	}

	/** Sets leaves in a ball of the radius around the centre where nothing solid stands. */
	private void leafBall(World world, Vector32 centre, int radius) {
		for (int dx = -radius; dx <= radius; ++dx) {
			for (int dy = -radius; dy <= radius; ++dy) {
				for (int dz = -radius; dz <= radius; ++dz) {
					Vector32 at = centre.offset(dx, dy, dz);
					if (dx * dx + dy * dy + dz * dz <= radius * radius + 1 && world.isAirBlock(at)) {
						this.placeState(world, at, Blocks.LEAVES.getDefaultState());
					}
				}
			}
		}
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		int height = 5 + random.nextInt(3);
		Block ground = world.getBlockState(pos.down()).getType();
		if (ground != Blocks.GRASS && ground != Blocks.DIRT || pos.getY() + height + 1 > 255) {
			return false;
		}
		for (int y = 0; y <= height; ++y) {
			if (!this.free(world, pos.offset(0, y, 0))) {
				return false;
			}
		}
		this.assignDefault(world, pos.down());
		this.leafBall(world, pos.offset(0, height - 1, 0), 2);
		this.leafBall(world, pos.offset(0, height + 1, 0), 1);
		for (int y = 0; y < height; ++y) {
			this.placeState(world, pos.offset(0, y, 0), Blocks.LOG.getDefaultState());
		}
		return true;
	}
}
