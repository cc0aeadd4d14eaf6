/*
 * Carves wandering, roughly ellipsoidal hollows through one cell's blocks, turning SOLIDLESS,
 * Stone and Ground blocks into Grass. generateCell draws from the shared this.random how many
 * start points to use, and at each may call spawnParticle for one wide carve before calling
 * spawnParticles for longer paths. spawnParticles walks a path with its own Random seeded from the
 * passed seed, so each path follows from that seed and its arguments, and writes only into the
 * cell at seedX, seedY.
 */
package flashy;

import java.util.Random;

public class ParticleEffect extends SeededAreaGenerator {

	@Override
	protected void generateCell(World world, int cellX, int cellZ, int seedX, int seedY, BlockAccess2 cellBlocks) {
		// Nested bounds skew the count low: the inner draw is 0..9, so the outer bound is 1..10
		// and the result is often 0 or 1; the next check then zeroes it in four cells out of five.
		int cnt = this.random.nextInt(this.random.nextInt(this.random.nextInt(10) + 1) + 1);
		if (this.random.nextInt(5) != 0) {
			cnt = 0;
		}

		for (int n = 0; n < cnt; n++) {
			double posX = (double)(cellX * 16 + this.random.nextInt(16));
			double posY = (double)this.random.nextInt(128);
			double posZ = (double)(cellZ * 16 + this.random.nextInt(16));
			int steps = 1;
			// In one start point out of four a single wide carve comes first and up to three extra
			// paths are added, so steps ranges 1..4.
			if (this.random.nextInt(4) == 0) {
				this.spawnParticle(this.random.nextLong(), seedX, seedY, cellBlocks, posX, posY, posZ);
				steps += this.random.nextInt(4);
			}

			for (int k = 0; k < steps; k++) {
				float yaw = this.random.nextFloat() * (float) Math.PI * 2.0F;
				// Pitch falls in -0.125..0.125 and speed in [0, 3), doubled when passed; start
				// index 0 and length 0 let spawnParticles derive the length.
				float pitch = ((this.random.nextFloat() - 0.5F) * 2.0F) / 8.0F;
				float speed = this.random.nextFloat() * 2.0F + this.random.nextFloat();
				this.spawnParticles(this.random.nextLong(), seedX, seedY, cellBlocks, posX, posY, posZ, speed * 2.0F, yaw, pitch, 0, 0, 0.5D);
			}
		}

	}

	/**
	 * Start index -1 selects single-pass mode and length -1 a derived length, while speed 1..7
	 * gives a radius of up to 8.5 at the carve.
	 */
	protected void spawnParticle(long seed, int seedX, int seedY, BlockAccess2 cellBlocks, double posX, double posY, double posZ) {
		float yaw = 0.0F;
		float pitch = 0.0F;
		this.spawnParticles(seed, seedX, seedY, cellBlocks, posX, posY, posZ, 1.0F + this.random.nextFloat() * 6.0F, yaw, pitch, -1, -1, 0.5D);
	}

	protected void spawnParticles(long origSeed, int seedX, int seedY, BlockAccess2 cellBlocks, double posX, double posY, double posZ, float speed, float yaw, float pitch, int startAngleRad, int length, double roundness) {
		double startX = (double)(seedX * 16 + 8);
		double startZ = (double)(seedY * 16 + 8);
		float startPitch = 0.0F;
		float startYaw = 0.0F;
		Random random = new Random(origSeed);
		if (length <= 0) {
			// With a radius of 8, availableLength is 112 and length falls in 85..112.
			int availableLength = this.radius * 16 - 16;
			length = availableLength - random.nextInt(availableLength / 4);
		}

		// a start index of -1 carves once at the midpoint and then stops
		boolean singlePass = false;
		if (startAngleRad == -1) {
			startAngleRad = length / 2;
			singlePass = true;
		}

		// For length 100 the split index falls in 25..74; forceTurn slows pitch decay, so one path
		// in six keeps its slope longer.
		int branchPoint = random.nextInt(length / 2) + length / 4;
		boolean forceTurn = random.nextInt(6) == 0;

		for (; startAngleRad < length; ++startAngleRad) {
			// Radius swells with a sine over the path: 1.5 at both ends and 1.5 + speed at index
			// length/2, so speed 4 gives 5.5 there.
			double roundRadius = 1.5D + (double)(FastMath.fastSin((float)startAngleRad * 3.1415927F / (float)length) * speed * 1.0F);
			double roundRadiusHeight = roundRadius * roundness;
			float cosPithch = FastMath.fastCos(pitch);
			float sinPitch = FastMath.fastSin(pitch);
			posX += (double)(FastMath.fastCos(yaw) * cosPithch);
			posY += (double)sinPitch;
			posZ += (double)(FastMath.fastSin(yaw) * cosPithch);
			if (forceTurn) {
				pitch *= 0.92F;
			} else {
				pitch *= 0.7F;
			}

			// startPitch and startYaw are damped random accumulators that steer the heading a
			// tenth at a time, keeping turns smooth.
			pitch += startPitch * 0.1F;
			yaw += startYaw * 0.1F;
			startPitch *= 0.9F;
			startYaw *= 0.75F;
			startPitch += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
			startYaw += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;
			// Both children start at the current index with the same length, turned 90 degrees
			// either way; their speed of 0.5..1 never exceeds 1, so they never split again.
			if (!singlePass && startAngleRad == branchPoint && speed > 1.0F) {
				this.spawnParticles(random.nextLong(), seedX, seedY, cellBlocks, posX, posY, posZ, random.nextFloat() * 0.5F + 0.5F, yaw - 1.5707964F, pitch / 3.0F, startAngleRad, length, 1.0D);
				this.spawnParticles(random.nextLong(), seedX, seedY, cellBlocks, posX, posY, posZ, random.nextFloat() * 0.5F + 0.5F, yaw + 1.5707964F, pitch / 3.0F, startAngleRad, length, 1.0D);
				return;
			}

			// A quarter of the steps on a multi-step path move without carving.
			if (!singlePass && random.nextInt(4) == 0) {
				// do nothing
			} else {
				double diffX = posX - startX;
				double diffZ = posZ - startZ;
				double newYAngle = (double)(length - startAngleRad);
				double maxSpeed = (double)(speed + 2.0F + 16.0F);
				// Stops the path once it cannot get back: horizontal distance squared from the
				// cell center, minus the remaining steps squared, exceeds (speed + 18) squared.
				if (diffX * diffX + diffZ * diffZ - newYAngle * newYAngle > maxSpeed * maxSpeed) {
					return;
				}

				// Beyond a margin of 16 plus twice the radius around the cell center the step
				// carves nothing, but the path continues.
				if (posX < startX - 16.0D - roundRadius * 2.0D) {
					// do nothing
				} else if (posZ < startZ - 16.0D - roundRadius * 2.0D) {
					// do nothing
				} else if (posX > startX + 16.0D + roundRadius * 2.0D) {
					// do nothing
				} else if (posZ > startZ + 16.0D + roundRadius * 2.0D) {
					// do nothing
				} else {
					// The box moves to cell-local coordinates with one block of padding and is
					// then clamped to 0..16 across and 1..120 in height.
					int minAreaX = FastMath.floorDouble(posX - roundRadius) - seedX * 16 - 1;
					int maxAreaX = FastMath.floorDouble(posX + roundRadius) - seedX * 16 + 1;
					int minAreaY = FastMath.floorDouble(posY - roundRadiusHeight) - 1;
					int maxAreaY = FastMath.floorDouble(posY + roundRadiusHeight) + 1;
					int minAreaZ = FastMath.floorDouble(posZ - roundRadius) - seedY * 16 - 1;
					int maxAreaZ = FastMath.floorDouble(posZ + roundRadius) - seedY * 16 + 1;
					if (minAreaX < 0) {
						minAreaX = 0;
					}

					if (maxAreaX > 16) {
						maxAreaX = 16;
					}

					if (minAreaY < 1) {
						minAreaY = 1;
					}

					if (maxAreaY > 120) {
						maxAreaY = 120;
					}

					if (minAreaZ < 0) {
						minAreaZ = 0;
					}

					if (maxAreaZ > 16) {
						maxAreaZ = 16;
					}

					// scan the hull of the area; inner columns only check the top layers and the bottom layer
					boolean blocked = false;
					for (int localX = minAreaX; !blocked && localX < maxAreaX; ++localX) {
						for (int localZ = minAreaZ; !blocked && localZ < maxAreaZ; ++localZ) {
							for (int localY = maxAreaY + 1; !blocked && localY >= minAreaY - 1; --localY) {
								if (localY >= 0 && localY < 128) {
									BindingState BindingState = cellBlocks.getState(localX, localY, localZ);
									if (BindingState.getType() == Blocks.Sand || BindingState.getType() == Blocks.Gravel) {
										blocked = true;
									}

									// Setting localY to minAreaY makes the decrement land on
									// minAreaY - 1, so interior columns read only the layer above
									// the box and the one below.
									if (localY != minAreaY - 1 && localX != minAreaX && localX != maxAreaX - 1 && localZ != minAreaZ && localZ != maxAreaZ - 1) {
										localY = minAreaY;
									}
								}
							}
						}
					}

					if (!blocked) {
						for (int x = minAreaX; x < maxAreaX; x++) {
							double centerOffsetX = ((double)(x + seedX * 16) + 0.5D - posX) / roundRadius;

							for (int z = minAreaZ; z < maxAreaZ; z++) {
								double centerOffsetZ = ((double)(z + seedY * 16) + 0.5D - posZ) / roundRadius;

								for (int y = maxAreaY; y > minAreaY; y--) {
									double centerOffsetY = ((double)(y - 1) + 0.5D - posY) / roundRadiusHeight;
									// The -0.7 bound cuts off the lowest part of the ellipsoid,
									// flattening its floor.
									if (centerOffsetY > -0.7D && centerOffsetX * centerOffsetX + centerOffsetY * centerOffsetY + centerOffsetZ * centerOffsetZ < 1.0D) {
										BindingState BindingState = cellBlocks.getState(x, y, z);
										if (BindingState.getType() == Blocks.SOLIDLESS || BindingState.getType() == Blocks.Stone || BindingState.getType() == Blocks.Ground) {
											cellBlocks.setState(x, y, z, Blocks.Grass.getDefaultState());
										}
									}
								}
							}
						}

						// A single-pass carve ends after its first unblocked carve.
						if (singlePass) {
							return;
						}
					}
				}
			}
		}

	}
}
