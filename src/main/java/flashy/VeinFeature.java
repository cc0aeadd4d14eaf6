package flashy;

import com.google.common.base.Predicate;

import java.util.Random;

/**
 * An ore vein: up to size blocks of one state, set into stone (or into what the target predicate
 * accepts) along a random line through the chunk position, each step a small ball whose radius
 * swells towards the line's middle.
 */
public class VeinFeature extends TickAction {
	private final BindingState state;
	private final int size;
	private final Predicate target;

	public VeinFeature(BindingState state, int size) {
		this(state, size, TypePredicate.forType(Blocks.STONE));
	}

	public VeinFeature(BindingState state, int size, Predicate target) {
		this.state = state;
		this.size = size;
		this.target = target;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		float angle = random.nextFloat() * (float) Math.PI;
		double spread = this.size / 8.0D;
		double startX = pos.getX() + 8 + Math.sin(angle) * spread;
		double endX = pos.getX() + 8 - Math.sin(angle) * spread;
		double startZ = pos.getZ() + 8 + Math.cos(angle) * spread;
		double endZ = pos.getZ() + 8 - Math.cos(angle) * spread;
		double startY = pos.getY() + random.nextInt(3) - 2;
		double endY = pos.getY() + random.nextInt(3) - 2;
		for (int step = 0; step < this.size; ++step) {
			float t = (float) step / (float) this.size;
			double cx = startX + (endX - startX) * t;
			double cy = startY + (endY - startY) * t;
			double cz = startZ + (endZ - startZ) * t;
			double swell = random.nextDouble() * this.size / 16.0D;
			double radius = (Math.sin(Math.PI * t) + 1.0D) * swell + 1.0D;
			int minX = (int) Math.floor(cx - radius / 2.0D);
			int minY = (int) Math.floor(cy - radius / 2.0D);
			int minZ = (int) Math.floor(cz - radius / 2.0D);
			int maxX = (int) Math.floor(cx + radius / 2.0D);
			int maxY = (int) Math.floor(cy + radius / 2.0D);
			int maxZ = (int) Math.floor(cz + radius / 2.0D);
			for (int x = minX; x <= maxX; ++x) {
				double dx = (x + 0.5D - cx) / (radius / 2.0D);
				for (int y = minY; y <= maxY; ++y) {
					double dy = (y + 0.5D - cy) / (radius / 2.0D);
					for (int z = minZ; z <= maxZ; ++z) {
						double dz = (z + 0.5D - cz) / (radius / 2.0D);
						Vector32 at = new Vector32(x, y, z);
						if (dx * dx + dy * dy + dz * dz < 1.0D && this.target.apply(world.getBlockState(at))) {
							world.setBlockState(at, this.state, 2);
						}
					}
				}
			}
		}
		return true;
	}
}
