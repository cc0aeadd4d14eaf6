/*
 * Converts stone and sediment to the configured block in a disk of random radius around pos, three
 * blocks thick (y-1 to y+1). This happens only when the block at pos has material STATE_16.
 */
package flashy;

import java.util.Random;

public class ScatterFeature3 extends TickAction {

	private int radius;
	private Block block = Blocks.Sediment;

	@Override
	public boolean tick(World world, Random rand, Vector32 pos) {
		if (world.getState(pos).getType().getMaterial() != BlockState2.STATE_16)
				return false;
		
		// Gives a radius from 2 to radius-1; for example, radius 6 gives 2 to 5. A radius of 2 or
		// less makes nextInt throw.
		final int randomRadius = rand.nextInt(this.radius - 2) + 2;
		int minHeight = 1;
		for (int x = pos.getX() - randomRadius; x <= pos.getX() + randomRadius; x++) {
			for (int z = pos.getZ() - randomRadius; z <= pos.getZ() + randomRadius; z++) {
				// Only cells inside the disk
				if (((x - pos.getX()) * (x - pos.getX())) + ((z - pos.getZ()) * (z - pos.getZ())) <= randomRadius * randomRadius) {
					for (int y = pos.getY() - minHeight; y <= pos.getY() + minHeight; y++) {
						final Vector32 position = new Vector32(x, y, z);
						final Block block = world.getState(position).getType();
						
						if (block == Blocks.Stone || block == Blocks.Sediment) {
							world.setState(position, this.block.getDefaultState(), 2);
						}
					}
				}
			}
		}
		// Reports success even if no block was replaced.
		return true;
	}

	public ScatterFeature3(int radius) {
		this.radius = radius;
	}

}
