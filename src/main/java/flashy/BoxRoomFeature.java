package flashy;

import java.util.Random;

/** A broad tree: a trunk of two by two logs, 6 to 8 high, under a wide flat crown. */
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
		int height = 6 + random.nextInt(3);
		Block ground = world.getBlockState(pos.down()).getType();
		if (ground != Blocks.GRASS && ground != Blocks.DIRT || pos.getY() + height + 2 > 255) {
			return false;
		}
		for (int y = 0; y <= height; ++y) {
			for (int dx = 0; dx < 2; ++dx) {
				for (int dz = 0; dz < 2; ++dz) {
					if (!this.free(world, pos.offset(dx, y, dz))) {
						return false;
					}
				}
			}
		}
		for (int dx = 0; dx < 2; ++dx) {
			for (int dz = 0; dz < 2; ++dz) {
				this.assignDefault(world, pos.offset(dx, -1, dz));
			}
		}
		for (int dx = -3; dx <= 4; ++dx) {
			for (int dz = -3; dz <= 4; ++dz) {
				for (int dy = height - 1; dy <= height; ++dy) {
					Vector32 at = pos.offset(dx, dy, dz);
					boolean corner = (dx == -3 || dx == 4) && (dz == -3 || dz == 4);
					if (!corner && world.isAirBlock(at)) {
						this.placeState(world, at, Blocks.LEAVES.getDefaultState());
					}
				}
			}
		}
		for (int y = 0; y < height; ++y) {
			for (int dx = 0; dx < 2; ++dx) {
				for (int dz = 0; dz < 2; ++dz) {
					this.placeState(world, pos.offset(dx, y, dz), Blocks.LOG.getDefaultState());
				}
			}
		}
		return true;
	}
}
