/*
 * Grows a birch tree at a position when the space and ground allow it. tick picks a random height,
 * checks that the trunk column and the crown volume hold only replaceable blocks, and requires
 * grass, dirt or farmland below. It then converts the ground, writes a leaf crown and a log trunk,
 * and returns whether the tree was placed.
 */
package flashy;

import java.util.Random;

public class DitherFeature extends AbstractGate {
	/**
	 * The crown block is birch leaves with the decayable flag turned off.
	 */
	private static final BindingState defaultState = Blocks.leaves.getDefaultState().withValue(VariantBlock2.VARIANT, WoodType.BIRCH).withValue(LeafBlock.decayable, Boolean.valueOf(false));
	private boolean invert;
	private static final BindingState fallbackState = Blocks.log.getDefaultState().withValue(BlockProcessor.typeKey, WoodType.BIRCH);

	public DitherFeature(boolean enabled, boolean invert) {
		super(enabled);
		this.invert = invert;
	}

	@Override
	public boolean tick(World world, Random random, Vector32 vec32) {
		// The height is 5 to 7; with invert, another 0 to 6 is added, so it can reach 13.
		int height = random.nextInt(3) + 5;
		if (invert) {
			height += random.nextInt(7);
		}
		boolean clear = true;

		if (vec32.getY() < 1) {
			return false;
		}
		// This rejects trees whose clearance scan would pass y 256; for example, base 250 with
		// height 6 gives 257.
		if (vec32.getY() + height + 1 > 256) {
			return false;
		}

		// make sure the trunk column and the crown space are free
		for (int y = vec32.getY(); y <= vec32.getY() + 1 + height; y++) {
			int radius = 1;
			if (y == vec32.getY()) {
				radius = 0;
			}
			// From base+height-1 to the top of the scan, a 5x5 area is checked; the base row
			// checks only the column itself.
			if (y >= vec32.getY() + 1 + height - 2) {
				radius = 2;
			}

			MutableVector3 cursor = new MutableVector3();
			for (int x = vec32.getX() - radius; x <= vec32.getX() + radius && clear; x++) {
				for (int z = vec32.getZ() - radius; z <= vec32.getZ() + radius && clear; z++) {
					if (y >= 0 && y < 256) {
						if (!canReplace(world.getState(cursor.set(x, y, z)).getType())) {
							clear = false;
						}
					} else {
						// Rows outside 0 to 255 count as blocked.
						clear = false;
					}
				}
			}
		}

		if (!clear) {
			return false;
		}

		Block below = world.getState(vec32.down()).getType();
		if ((below == Blocks.grass || below == Blocks.dirt || below == Blocks.farmland) && vec32.getY() < 256 - height - 1) {
			placeSoil(world, vec32.down());

			// crown: corner blocks are kept at random, never on the top layer
			for (int y = vec32.getY() - 3 + height; y <= vec32.getY() + height; y++) {
				int layer = y - (vec32.getY() + height);
				// layer runs from -3 to 0, and Java's integer division rounds toward zero, so the
				// radius is 2, 2, 1, 1.
				int radius = 1 - layer / 2;

				for (int x = vec32.getX() - radius; x <= vec32.getX() + radius; x++) {
					int dx = x - vec32.getX();

					for (int z = vec32.getZ() - radius; z <= vec32.getZ() + radius; z++) {
						int dz = z - vec32.getZ();

						// Since && binds before ||, a corner is placed only on a 1-in-2 roll and
						// never on the top layer.
						if (Math.abs(dx) != radius || Math.abs(dz) != radius || random.nextInt(2) != 0 && layer != 0) {
							Vector32 leafPos = new Vector32(x, y, z);
							Block block = world.getState(leafPos).getType();
							if (block.getMaterial() == BlockState2.STATE_17 || block.getMaterial() == BlockState2.STATE_18) {
								setState(world, leafPos, defaultState);
							}
						}
					}
				}
			}

			// trunk
			for (int i = 0; i < height; i++) {
				Block block = world.getState(vec32.scaleUp(i)).getType();
				if (block.getMaterial() == BlockState2.STATE_17 || block.getMaterial() == BlockState2.STATE_18) {
					// Logs go only where the block's material is one of the two the crown accepts;
					// other blocks are left in place.
					setState(world, vec32.scaleUp(i), fallbackState);
				}
			}

			return true;
		}
		return false;
	}
}
