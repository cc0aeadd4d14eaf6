/*
 * Places a roughly spherical blob of the configured block several times near a starting point.
 * tick first walks the position down until the block beneath it is grass, dirt or stone. It then
 * fills up to three blobs, moving the centre a little after each one.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class PlacementSearch extends TickAction {
   
	private final Block place;
	private final int limit;
	
	@SuppressWarnings("unused")
	private static final long keyBits = KeyDeriver.combine(0x78b4c3dd2291611cL ^ 0x7344c682f9d8c741L,
			0x85de9faad6ad4b9eL ^ 0xfe7fab4743da44fcL, MethodHandles.lookup().lookupClass())
			.findNext(0xb2d2ae9b4fb16c51L ^ 0xb2d2e08c6f75e8f5L);

	public PlacementSearch(Block place, int limit) {
		super(false);
		this.place = place;
		this.limit = limit;
	}
	
	@Override
	public boolean tick(World world, Random rand, Vector32 pos) {
		long key = keyBits ^ (0x3eddb354715f888cL ^ 0x3eddf56d40fa5f59L);
		
		// The search stops once y reaches 3, so a column with no suitable ground gives up instead
		// of descending further.
		while (pos.getY() > 3) { //Find ground, if we can
			if (!world.isAirBlock(pos.down())) {
				Block ground = world.getBlockState(pos.down()).getType();
				if (ground == Blocks.grass || ground == Blocks.dirt || ground == Blocks.stone)
					break;
			}
			pos = pos.down();
		}
		
		// Reaching y 3 or below means no ground was found, so nothing is placed.
		if (pos.getY() <= 3)
			return false;
		
		int effectRange = this.limit;
		
		// effectRange is never changed, so a negative limit skips every blob and only three
		// attempts ever run.
		for (int attempt = 0; effectRange >= 0 && attempt < 3; attempt++) {
			int boxSizeX = effectRange + rand.nextInt(2);
			int boxSizeY = effectRange + rand.nextInt(2);
			int boxSizeZ = effectRange + rand.nextInt(2);
			// Averaging the three sizes gives the radius, for example sizes 2, 3 and 2 give 7 *
			// 0.333 + 0.5, about 2.83.
			float boxRadius = (boxSizeX+boxSizeY+boxSizeZ)*0.333f + 0.5f;
			for (Vector32 pos1 : Vector32.rangeBetween(pos.offset(-boxSizeX, -boxSizeY, -boxSizeZ), pos.offset(boxSizeX, boxSizeY, boxSizeZ))) {
				double distance = pos1.distanceSq(pos);
				if (distance <= boxRadius*boxRadius) {
					world.setBlockState(pos1, place.getDefaultState(), 4);
				}
			}
			// nextInt(2 + 2r) shifts x and z by -(r+1) to r, and y drops by 0 or 1.
			int goX = -(effectRange + 1) + rand.nextInt(2 + effectRange*2);
			int goY = 0 - rand.nextInt(2);
			int goZ = -(effectRange + 1) + rand.nextInt(2 + effectRange*2);
			pos = pos.offset(goX, goY, goZ);
		}
		
		return true;
	}

}
