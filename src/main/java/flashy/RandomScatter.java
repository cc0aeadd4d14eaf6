/*
 * Scatters cactus columns around a point with ten random probes. Each probe that lands in air
 * places one to three cacti, and tick always reports success.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomScatter extends TickAction {
	
	@SuppressWarnings("unused")
	private static final long keyBits = KeyDeriver.combine(0xec8e16c39973ab32L ^ 0x276fa1cbe27c375L,
			0xb6117d27dd8a08c8L ^ 0xfdba1fc928ee3db1L, MethodHandles.lookup().lookupClass())
			.findNext(0x18beccc6fcb82981L ^ 0x18beb7c21e74d18aL);
	
	@Override
	public boolean tick(World world, Random rand, Vector32 pos) {
		long key = keyBits ^ (0x58da3cc5cb7e7cc4L ^ 0x58da669e88d3b020L);
		
		for (int scatter = 0; scatter < 10; scatter++) {
			// Each x and z offset is a difference of two nextInt(8) draws, so it falls in -7 to 7.
			// The y offset falls in -3 to 3.
			Vector32 pos1 = pos.offset(rand.nextInt(8) - rand.nextInt(8), rand.nextInt(4) - rand.nextInt(4), rand.nextInt(8) - rand.nextInt(8));
			if (world.isAirBlock(pos1)) {
				// The inner draw is 1 to 3, so the height is 1 to 3 and is biased toward 1.
				int stone1 = 1 + rand.nextInt(rand.nextInt(3) + 1);
				for (int siz = 0; siz < stone1; siz++) {
					// canBlockStay is checked at pos1 each time, not at the position that is
					// actually set.
					if (Blocks.cactus.canBlockStay(world, pos1)) {
						world.setBlockState(pos1.scaleUp(siz), Blocks.cactus.getDefaultState(), 2);
					}
				}
			}	
		}
		
		return true;
	}

}
