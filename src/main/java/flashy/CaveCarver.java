/*
 * Carves a winding tunnel through the blocks of one 16 by 16 cell. generateCell occasionally picks
 * a start point, direction and size and hands them to carve. carve walks a path from its own seed,
 * swelling and shrinking a flattened cross-section along it, and turns stone, dirt and grass
 * inside that shape into air, or into lava low down. The radii table is rebuilt at the start of
 * every carve call and read while clearing.
 */
package flashy;

import java.util.Random;

public class CaveCarver extends SeededAreaGenerator {

	// squared width multiplier for each height level
	private float[] radii = new float[1024];

	protected void carve(final long seed, final int cellX, final int cellZ, final BlockAccess2 blocks,
			double x, double y, double z, final float radius, float pitch, float tilt, int start, int length,
			final double scaleFactor) {
		// The same seed always reproduces the same walk and the same width profile.
		final Random r = new Random(seed);
		final double centreRectX = cellX * 16 + 8;
		final double centreRectZ = cellZ * 16 + 8;
		float pitchVel = 0.0F;
		float tiltVel = 0.0F;
		// A non-positive length is replaced from the inherited radius field, e.g. 8 gives yrange
		// 112 and a length of 85 to 112.
		if (length <= 0) {
			final int yrange = this.radius * 16 - 16;
			length = yrange - r.nextInt(yrange / 4);
		}
		boolean bifurcate = false;
		// A start of -1 begins halfway, never skips steps, and returns after the first step that
		// carves without meeting water.
		if (start == -1) {
			start = length / 2;
			bifurcate = true;
		}
		float scale = 1.0F;
		for (int i = 0; i < 256; i++) {
			// Each level keeps the previous scale unless a one-in-three roll hits, so runs of
			// levels share a width factor between 1 and 4.
			if (i == 0 || r.nextInt(3) == 0) {
				scale = 1.0F + r.nextFloat() * r.nextFloat() * 1.0F;
			}
			this.radii[i] = scale * scale;
		}
		for (; start < length; start++) {
			// The sine term peaks at mid-path, e.g. radius 4 gives 5.5 there and 1.5 at both ends.
			final double baseRadius = 1.5 + FastMath.fastSin(start * 3.1415927F / length) * radius * 1.0F;
			final double baseHeight = baseRadius * scaleFactor;
			final double currentRadius = baseRadius * (r.nextFloat() * 0.25 + 0.75);
			final double offY = baseHeight * (r.nextFloat() * 0.25 + 0.75);
			final float cosTilt = FastMath.fastCos(tilt);
			final float sinTilt = FastMath.fastSin(tilt);
			x += (double) (FastMath.fastCos(pitch) * cosTilt);
			y += (double) sinTilt;
			z += FastMath.fastSin(pitch) * cosTilt;
			// Tilt shrinks by 0.7 every step, pulling the path back toward level, while both
			// velocities are damped and then nudged randomly.
			tilt = tilt * 0.7F + tiltVel * 0.05F;
			pitch += pitchVel * 0.05F;
			tiltVel *= 0.8F;
			pitchVel *= 0.5F;
			tiltVel += (r.nextFloat() - r.nextFloat()) * r.nextFloat() * 2.0F;
			pitchVel += (r.nextFloat() - r.nextFloat()) * r.nextFloat() * 4.0F;
			// The position has already advanced, so a skipped step leaves a gap without breaking
			// the path.
			if (!bifurcate && r.nextInt(4) == 0) {
				continue;
			}
			final double dpx = x - centreRectX;
			final double dpz = z - centreRectZ;
			final double remaining = length - start;
			final double maxDistance = radius + 2.0F + 16.0F;
			// the rest of the path can no longer reach this cell
			if (dpx * dpx + dpz * dpz - remaining * remaining > maxDistance * maxDistance) {
				return;
			}
			// segment too far from this cell to touch it
			if (!(x >= centreRectX - 16.0 - currentRadius * 2.0 && z >= centreRectZ - 16.0 - currentRadius * 2.0
					&& x <= centreRectX + 16.0 + currentRadius * 2.0
					&& z <= centreRectZ + 16.0 + currentRadius * 2.0)) {
				continue;
			}
			// The bounds become cell-local, padded by one, then clamped to the cell and to heights
			// 1 to 248.
			int minX = FastMath.floorDouble(x - currentRadius) - cellX * 16 - 1;
			int maxX = FastMath.floorDouble(x + currentRadius) - cellX * 16 + 1;
			int minY = FastMath.floorDouble(y - offY) - 1;
			int maxY = FastMath.floorDouble(y + offY) + 1;
			int minZ = FastMath.floorDouble(z - currentRadius) - cellZ * 16 - 1;
			int maxZ = FastMath.floorDouble(z + currentRadius) - cellZ * 16 + 1;
			if (minX < 0) {
				minX = 0;
			}
			if (maxX > 16) {
				maxX = 16;
			}
			if (minY < 1) {
				minY = 1;
			}
			if (maxY > 248) {
				maxY = 248;
			}
			if (minZ < 0) {
				minZ = 0;
			}
			if (maxZ > 16) {
				maxZ = 16;
			}
			boolean hitWater = false;
			// Any water in or one layer around the box cancels carving for this step.
			for (int bx = minX; !hitWater && bx < maxX; bx++) {
				for (int bz = minZ; !hitWater && bz < maxZ; bz++) {
					for (int by = maxY + 1; !hitWater && by >= minY - 1; by--) {
						if (by >= 0 && by < 256) {
							final BindingState cur = blocks.getBlockState(bx, by, bz);
							if (cur.getType() == Blocks.flowingWater || cur.getType() == Blocks.water) {
								hitWater = true;
							}
							// inside the box only the bottom layer needs checking
							if (by != minY - 1 && bx != minX && bx != maxX - 1 && bz != minZ && bz != maxZ - 1) {
								by = minY;
							}
						}
					}
				}
			}
			if (!hitWater) {
				final MutableVector3 pos = new MutableVector3();
				for (int bx = minX; bx < maxX; bx++) {
					final double dx = (bx + cellX * 16 + 0.5 - x) / currentRadius;
					for (int bz = minZ; bz < maxZ; bz++) {
						final double dz = (bz + cellZ * 16 + 0.5 - z) / currentRadius;
						boolean grassAbove = false;
						if (dx * dx + dz * dz < 1.0) {
							// Scanning downward marks grass before the dirt beneath it is reached;
							// the block is at by but dy and radii use by-1.
							for (int by = maxY; by > minY; by--) {
								final double dy = (by - 1 + 0.5 - y) / offY;
								if ((dx * dx + dz * dz) * this.radii[by - 1] + dy * dy / 6.0 < 1.0) {
									final BindingState cur = blocks.getBlockState(bx, by, bz);
									if (cur.getType() == Blocks.grass) {
										grassAbove = true;
									}
									if (cur.getType() == Blocks.stone || cur.getType() == Blocks.dirt
											|| cur.getType() == Blocks.grass) {
										// Positions below height 10 fill with lava instead of air.
										if (by - 1 < 10) {
											blocks.setBlockState(bx, by, bz, Blocks.lava.getDefaultState());
										} else {
											blocks.setBlockState(bx, by, bz, Blocks.air.getDefaultState());
											// exposed dirt under removed grass gets the biome's surface block
											if (grassAbove && blocks.getBlockState(bx, by - 1, bz).getType() == Blocks.dirt) {
												pos.set(bx + cellX * 16, 0, bz + cellZ * 16);
												blocks.setBlockState(bx, by - 1, bz, this.world.getBiome(pos).topSurfaceConfig);
											}
										}
									}
								}
							}
						}
					}
				}
				if (bifurcate) {
					return;
				}
			}
		}
	}

	@Override
	protected void generateCell(final World world, final int cellX, final int cellZ, final int originX,
			final int originZ, final BlockAccess2 blocks) {
		// Roughly one call in fifty carves; y lands between 20 and 66, biased low by the nested
		// nextInt.
		if (random.nextInt(50) == 0) {
			double x = cellX * 16 + random.nextInt(16);
			double y = random.nextInt(random.nextInt(40) + 8) + 20;
			double z = cellZ * 16 + random.nextInt(16);
			final int count = 1;
			for (int n = 0; n < count; n++) {
				float pitch = random.nextFloat() * 3.1415927F * 2.0F;
				// Tilt lies in about -0.125 to 0.125 and radius in 0 to 6.
				float tilt = (random.nextFloat() - 0.5F) * 2.0F / 8.0F;
				float radius = (random.nextFloat() * 2.0F + random.nextFloat()) * 2.0F;
				// Start and length of 0 let carve choose the length; scale factor 3 makes the
				// cross-section three times taller than wide.
				carve(random.nextLong(), originX, originZ, blocks, x, y, z, radius, pitch, tilt, 0, 0, 3.0);
			}
		}
	}
}
