/*
 * Carves tunnels and rooms into one chunk's block buffer from seeded random walks. generateCell
 * picks tunnel starts for a cell from the shared `random` field. For each start it calls
 * generateSegment, and for some starts generateBurst as well. Each segment gets its own Random,
 * seeded from the caller's nextLong, so the whole tunnel and its branches follow from that seed.
 * Each step moves a point along yaw and pitch and carves an ellipsoid with canReplace deciding
 * which blocks give way. Flags.getFlag() picks the mode, and nothing is carved while it returns
 * false.
 */
package flashy;

import com.google.common.base.Objects;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class StructureGenerator extends SeededAreaGenerator {
	/**
	 * When set to true, every guard that tests it throws a NullPointerException, so generation
	 * only runs while it stays false.
	 */
	public static boolean assertionsDisabled;
	private static final long decodeKey = CachedNode.combine(0x8a303dc56272f48cL ^ 0xe89a3e75e31c2571L,
			0xd27f4ede82aa345aL ^ 0xf2d1d848ec4249f7L, MethodHandles.lookup().lookupClass())
			.findNext(0xab0c2d44e30731b8L ^ 0xab0c98ba5fc91c0fL);

	@Override
	protected void generateCell(World world, int chunkX, int chunkY, int originChunkX, int originChunkZ, BlockAccess2 blocks) {
		long key = decodeKey ^ (0xb22ea88de7fcac9dL ^ 0xb22efb3d967bcc6dL);
		// Three nested draws: the first gives 1..15, the next 1..that, and the last 0..that-1, so
		// count lies in 0..14 and leans strongly to small values.
		int count = this.random.nextInt(this.random.nextInt(this.random.nextInt(15) + 1) + 1);

		// Six cells in seven get no tunnels at all.
		if (this.random.nextInt(7) != 0) {
			count = 0;
		}

		if (assertionsDisabled) {
			throw null;
		}

		for (int start = 0; start < count; ++start) {
			double x = chunkX * 16 + this.random.nextInt(16);
			// The inner draw gives a bound of 8..127, so y lies in 0..126 and leans toward low
			// heights.
			double y = this.random.nextInt(this.random.nextInt(120) + 8);
			double z = chunkY * 16 + this.random.nextInt(16);
			int branches = 1;
			// One start in four gets a room first and then 1..4 branches from the same point
			// instead of 1.
			if (this.random.nextInt(4) == 0) {
				this.generateBurst(this.random.nextLong(), originChunkX, originChunkZ, blocks, x, y, z);
				branches += this.random.nextInt(4);
			}

			if (assertionsDisabled) {
				throw null;
			}

			for (int branch = 0; branch < branches; ++branch) {
				// Yaw is uniform over a full turn and pitch lies in [-0.125, 0.125).
				float yaw = this.random.nextFloat() * 3.1415927F * 2.0F;
				float pitch = (this.random.nextFloat() - 0.5F) * 2.0F / 8.0F;
				// Width lies in [0, 3), and one branch in ten is widened by a factor in [1, 4).
				float width = this.random.nextFloat() * 2.0F + this.random.nextFloat();
				if (this.random.nextInt(10) == 0) {
					width *= this.random.nextFloat() * this.random.nextFloat() * 3.0F + 1.0F;
				}

				// Passing length 0 makes generateSegment choose the length itself in flagged mode.
				this.generateSegment(this.random.nextLong(), originChunkX, originChunkZ, blocks, x, y, z, width, yaw, pitch, 0, 0, 1.0D);
			}

			if (assertionsDisabled) {
				throw null;
			}
		}

	}

	protected void generateSegment(long seed, int originChunkX, int originChunkZ, BlockAccess2 blocks, double x, double y, double z, float width, float yaw, float pitch, int step, int length, double heightScale) {
		long key = decodeKey ^ (0xf7789c7a7cc2fdb5L ^ 0xf7788574cb54e079L);
		// The centre of the origin chunk, used to decide whether the walk can still reach it.
		double centerX = originChunkX * 16 + 8;
		double centerZ = originChunkZ * 16 + 8;
		float yawChange = 0.0F;
		boolean flag = Flags.getFlag();
		float pitchChange = 0.0F;
		Random random = new Random(seed);

		int roomFlag;
		if (flag) {
			if (length <= 0) {
				if (assertionsDisabled) {
					throw null;
				}
				int maxLength = this.radius * 16 - 16;
				// With radius 8, maxLength is 112 and length comes out as 85..112. Because nextInt
				// needs a positive bound, radius must be at least 2.
				length = maxLength - random.nextInt(maxLength / 4);
			}
			roomFlag = 0;
		} else {
			roomFlag = length;
		}

		int branchStep;
		if (flag) {
			if (step == -1) {
				if (assertionsDisabled) {
					throw null;
				}
				// A room starts at mid-length, where the sine in the radius formula peaks, and
				// roomFlag makes it carve a single section.
				step = length / 2;
				roomFlag = 1;
			}
			// The split step falls in [length/4, 3*length/4). This needs length of at least 2.
			branchStep = random.nextInt(length / 2) + length / 4;
		} else {
			branchStep = step - 1;
		}

		// In flagged mode steep ends as 1 with chance 1/6 and as 0 otherwise, and a steep walk
		// keeps its pitch longer (0.92 instead of 0.7 per step).
		int steep = random.nextInt(6);
		if (flag && steep != 0) {
			steep = 0;
		} else {
			if (assertionsDisabled) {
				throw null;
			}
			if (flag) {
				steep = 1;
			}
		}

		// without the flag the first step runs before the length is checked
		boolean skipBoundCheck = !flag;
		while (skipBoundCheck || step < length) {
			skipBoundCheck = false;
			// The radius swells from 1.5 at the ends to 1.5 + width at mid-length. For example,
			// width 2 at step = length/2 gives 3.5.
			double radius = 1.5D + FastMath.fastSin(step * 3.1415927F / length) * width * 1.0F;
			double radiusY = radius * heightScale;
			float cosPitch = FastMath.fastCos(pitch);
			float sinPitch = FastMath.fastSin(pitch);
			// Each step advances one unit along the current direction.
			x += FastMath.fastCos(yaw) * cosPitch;
			y += sinPitch;
			z += FastMath.fastSin(yaw) * cosPitch;
			if (flag && steep != 0) {
				pitch *= 0.92F;
			} else {
				pitch *= 0.7F;
			}

			// The change rates are applied, then damped and jittered, so the direction drifts
			// smoothly.
			pitch += pitchChange * 0.1F;
			yaw += yawChange * 0.1F;
			pitchChange *= 0.9F;
			yawChange *= 0.75F;
			pitchChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 2.0F;
			yawChange += (random.nextFloat() - random.nextFloat()) * random.nextFloat() * 4.0F;

			if (flag && roomFlag == 0) {
				if (assertionsDisabled) {
					throw null;
				}
				// split into two narrower branches at the chosen step
				if (step == branchStep && width > 1.0F && length > 0) {
					// The children start at perpendicular yaws with a third of the pitch and a
					// width in [0.5, 1). That width fails the width > 1 test, so they never split
					// again.
					this.generateSegment(random.nextLong(), originChunkX, originChunkZ, blocks, x, y, z, random.nextFloat() * 0.5F + 0.5F, yaw - 1.5707964F, pitch / 3.0F, step, length, 1.0D);
					this.generateSegment(random.nextLong(), originChunkX, originChunkZ, blocks, x, y, z, random.nextFloat() * 0.5F + 0.5F, yaw + 1.5707964F, pitch / 3.0F, step, length, 1.0D);
					return;
				}
			}

			// Rooms always reach the carving test, while plain flagged segments skip it on one
			// step in four.
			if (roomFlag != 0 || flag && random.nextInt(4) != 0) {
				double dx = x - centerX;
				double dz = z - centerZ;
				double remaining = length - step;
				double maxDistance = width + 2.0F + 16.0F;
				// Horizontal distance squared minus remaining steps squared. With width 2 the
				// limit is 20² = 400; for dx 30, dz 0 and 20 steps left, 900 - 400 = 500 exceeds
				// it, so the walk stops because it can no longer reach the chunk.
				double distanceSq = dx * dx + dz * dz - remaining * remaining;
				double maxDistanceSq = maxDistance * maxDistance;
				if (flag) {
					if (distanceSq > maxDistanceSq) {
						return;
					}

					// Only sections whose box overlaps the area around the chunk centre are
					// carved.
					if (x >= centerX - 16.0D - radius * 2.0D && z >= centerZ - 16.0D - radius * 2.0D && x <= centerX + 16.0D + radius * 2.0D && z <= centerZ + 16.0D + radius * 2.0D) {
						// Bounds are made chunk-local and then clamped to 0..16 horizontally and
						// 1..248 vertically.
						int minX = FastMath.floorDouble2(x - radius) - originChunkX * 16 - 1;
						int maxX = FastMath.floorDouble2(x + radius) - originChunkX * 16 + 1;
						int minY = FastMath.floorDouble2(y - radiusY) - 1;
						int maxY = FastMath.floorDouble2(y + radiusY) + 1;
						int minZ = FastMath.floorDouble2(z - radius) - originChunkZ * 16 - 1;
						int maxZ = FastMath.floorDouble2(z + radius) - originChunkZ * 16 + 1;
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

						// look for water in the shell around the section before carving
						boolean foundWater = false;
						for (int bx = minX; !foundWater && bx < maxX; ++bx) {
							for (int bz = minZ; !foundWater && bz < maxZ; ++bz) {
								for (int by = maxY + 1; !foundWater && by >= minY - 1; --by) {
									if (by >= 0 && by < 256) {
										BindingState state = blocks.getBlockState(bx, by, bz);
										if (state.getType() == Blocks.flowingWater || state.getType() == Blocks.water) {
											foundWater = true;
										}

										// In interior columns the scan jumps from maxY+1 straight
										// to minY-1, so only the top and bottom are checked. Edge
										// columns are scanned in full.
										if (by != minY - 1 && bx != minX && bx != maxX - 1 && bz != minZ && bz != maxZ - 1) {
											by = minY;
										}
									}
								}
							}
						}

						// If water is found, the section is left untouched but the walk goes on.
						if (!foundWater) {
							MutableVector3 pos = new MutableVector3();
							for (int bx = minX; bx < maxX; ++bx) {
								double nx = (bx + originChunkX * 16 + 0.5D - x) / radius;
								for (int bz = minZ; bz < maxZ; ++bz) {
									double nz = (bz + originChunkZ * 16 + 0.5D - z) / radius;
									boolean topSurface = false;
									if (nx * nx + nz * nz < 1.0D) {
										for (int by = maxY; by > minY; --by) {
											// ny measures block by-1 rather than by, and cutting
											// at -0.7 flattens the floor.
											double ny = (by - 1 + 0.5D - y) / radiusY;
											if (ny > -0.7D && nx * nx + ny * ny + nz * nz < 1.0D) {
												BindingState state = blocks.getBlockState(bx, by, bz);
												BindingState above = Objects.firstNonNull(blocks.getBlockState(bx, by + 1, bz), Blocks.air.getDefaultState());
												// Once grass or mycelium is cut in this column, the
												// dirt exposed further down gets the biome's top
												// block.
												if (state.getType() == Blocks.grass || state.getType() == Blocks.mycelium) {
													topSurface = true;
												}

												if (this.canReplace(state, above)) {
													// Blocks with by of 10 or less are filled with lava
													// instead of air.
													if (by - 1 < 10) {
														blocks.setBlockState(bx, by, bz, Blocks.lava.getDefaultState());
													} else {
														blocks.setBlockState(bx, by, bz, Blocks.air.getDefaultState());
														// sand left hanging above the hole becomes sandstone
														if (above.getType() == Blocks.sand) {
															// The ALTERNATE sand variant becomes red sandstone,
															// and any other variant becomes plain sandstone.
															blocks.setBlockState(bx, by + 1, bz, above.getValue(SandBlock.VARIANT) == SandVariant.ALTERNATE ? Blocks.redSandstone.getDefaultState() : Blocks.sandstone.getDefaultState());
														}

														if (topSurface && blocks.getBlockState(bx, by - 1, bz).getType() == Blocks.dirt) {
															pos.set(bx + originChunkX * 16, 0, bz + originChunkZ * 16);
															blocks.setBlockState(bx, by - 1, bz, this.world.getBiome(pos).topSurfaceConfig.getType().getDefaultState());
														}
													}
												}
											}
										}
									}
								}
							}

							// A room carves only its first section that has no water nearby.
							if (roomFlag != 0) {
								return;
							}
						}
					}
				} else {
					// without the flag only a single column is probed for water and nothing is carved
					int probeX = distanceSq > maxDistanceSq ? 1 : distanceSq == maxDistanceSq ? 0 : -1;
					int minY = FastMath.floorDouble2(y - radiusY) - 1;
					int maxY = FastMath.floorDouble2(y + radiusY) + 1;
					int probeZ = FastMath.floorDouble2(z - radius) - originChunkZ * 16 - 1;
					if (probeX > 16) {
						maxY = 248;
					}

					int found = probeZ;
					int by = maxY + 1;
					boolean firstRow = true;
					// The body runs at least once, and repeats only while found is 0, which needs
					// probeZ to be 0 and no water seen.
					while (firstRow || found == 0) {
						if ((firstRow || by >= 0) && by < 256) {
							if (blocks.getBlockState(probeX, by, probeZ).getType() == Blocks.water) {
								found = 1;
							}

							if (by != minY - 1) {
								by = minY;
							}
						}

						firstRow = false;
						--by;
					}
				}
			}

			++step;
		}

	}

	protected boolean canReplace(BindingState state, BindingState above) {
		long key = decodeKey ^ (0xe1aaccd1e643b052L ^ 0xe1aadd37b8828618L);
		// These types are always carved, whatever lies above them.
		if (state.getType() == Blocks.stone || state.getType() == Blocks.dirt || state.getType() == Blocks.grass || state.getType() == Blocks.hardenedClay || state.getType() == Blocks.stainedHardenedClay || state.getType() == Blocks.sandstone || state.getType() == Blocks.redSandstone || state.getType() == Blocks.mycelium || state.getType() == Blocks.snowLayer) {
			if (assertionsDisabled) {
				throw null;
			}
			return true;
		}

		// Only sand and gravel reach the check below, and every other type is refused.
		if (state.getType() != Blocks.sand) {
			if (state.getType() != Blocks.gravel) {
				return false;
			}
			if (assertionsDisabled) {
				throw null;
			}
		}

		// loose blocks are kept when water sits on top of them
		if (above.getType().getMaterial() == BlockState2.STATE_16) {
			return false;
		}

		if (assertionsDisabled) {
			throw null;
		}
		return true;
	}

	protected void generateBurst(long seed, int originChunkX, int originChunkZ, BlockAccess2 blocks, double x, double y, double z) {
		// Steps -1 and length -1 mark a room. Its width of 1..7 comes from the shared random, not
		// from seed, and heightScale 0.5 halves its height.
		this.generateSegment(seed, originChunkX, originChunkZ, blocks, x, y, z, 1.0F + this.random.nextFloat() * 6.0F, 0.0F, 0.0F, -1, -1, 0.5D);
	}
}
