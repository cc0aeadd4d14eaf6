/*
 * Visits every column in a square of side 2*radius+1 centred on (centerX, centerZ) and reseeds
 * random before calling generateCell for each. Per-cell seeds depend only on the world seed and
 * the coordinates, so a given world and cell always get the same random sequence. generateCell is
 * empty here and is the hook subclasses fill in.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class SeededAreaGenerator {
	protected World world;
	private static final long seed = CachedNode.combine(0xe8d9c6ef079c57b6L ^ 0xd024d3e72e18ae4bL, 0x39b8eee55787c894L ^ 0xa1bc7d2afc03523dL, MethodHandles.lookup().lookupClass()).findNext(0x2950eb35a24cdfdfL ^ 0x29509d419c821417L);
	protected Random random;
	protected int radius;
	public SeededAreaGenerator() {
		super();
		this.radius = -1089728935 ^ -1089728943;
		this.random = new Random();
	}
	public void generateArea(TileContainer container, World world, int centerX, int centerZ, BlockAccess2 access) {
		long key = SeededAreaGenerator.seed ^ 0xb1b93aca27f2a17l ^ 0xb1bd677fd68af23l;
		int range = this.radius;
		boolean remote = Flags.isRemote();
		// Kept in the field for subclasses, alongside the world argument passed to generateCell.
		this.world = world;
		// Seeding from the world seed makes xFactor and zFactor fixed for a given world.
		this.random.setSeed(world.getSeed());
		long xFactor = this.random.nextLong();
		long zFactor = this.random.nextLong();
		boolean skip = remote;
		int x = centerX - range;
		int checkX = skip ? 0 : 1;
		while (true) {
			if (checkX != 0) {
				// Both bounds are inclusive, so radius r covers 2r+1 columns per axis.
				if (x > centerX + range) {
					return;
				}
				checkX = 0;
				continue;
			}
			int z = centerZ - range;
			int checkZ = skip ? 0 : 1;
			while (true) {
				if (checkZ != 0) {
					if (z > centerZ + range) {
						++x;
						checkX = 1;
						break;
					}
					checkZ = 0;
					continue;
				}
				// Cell (0,0) gets the world seed itself, because both products are zero.
				this.random.setSeed(x * xFactor ^ z * zFactor ^ world.getSeed());
				this.generateCell(world, x, z, centerX, centerZ, access);
				++z;
				checkZ = 1;
			}
		}
	}
	/**
	 * Called once per cell with random already seeded for that cell.
	 */
	protected void generateCell(World world, int x, int z, int centerX, int centerZ, BlockAccess2 access) {
	}
}
