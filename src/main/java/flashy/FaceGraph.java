/*
 * Finds which faces of a 16×16×16 block grid are linked through unmarked blocks. Callers mark
 * blocks with markVisited first. collectAll then flood-fills from each unmarked border block and
 * records in an EnumPairMatrix the faces each component touches, while facesFrom floods from one
 * position. Floods set visited bits as they go, so a block reached once is skipped by later floods
 * and later calls.
 */
package flashy;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

public class FaceGraph {

	/**
	 * One bit per packed index; 4096 covers all 16^3 cells.
	 */
	private final BitSet visited = new BitSet(4096);
	/**
	 * Drops by one per markVisited call, so 4096 minus this is the number of marks.
	 */
	private int unvisitedCount = 4096;

	public EnumPairMatrix collectAll() {
		EnumPairMatrix connected = new EnumPairMatrix();
		// Fast paths: with fewer than 256 marked blocks every face counts as
		// connected; with no unmarked block left, none does.
		if (4096 - unvisitedCount < 256) {
			connected.setAll(true);
			return connected;
		}
		if (unvisitedCount == 0) {
			connected.setAll(false);
			return connected;
		}
		// Only border blocks seed floods, since a component that touches no border reaches no
		// face.
		for (int seedBlock : packedCoords) {
			if (visited.get(seedBlock))
				continue;
			Set<Direction2> facesInComponent = floodFrom(seedBlock);
			connected.connectAll(facesInComponent);
		}
		return connected;
	}

	private Set<Direction2> floodFrom(int seedBlock) {
		EnumSet<Direction2> facesInComponent = EnumSet.noneOf(Direction2.class);
		ArrayDeque<Integer> queue = new ArrayDeque<>(384);
		queue.add(IntegerCache.valueOf(seedBlock));
		visited.set(seedBlock);
		while (!queue.isEmpty()) {
			int currentPacked = queue.poll();
			addFaces(currentPacked, facesInComponent);
			for (Direction2 face : Direction2.values()) {
				int neighbor = neighbor(currentPacked, face);
				// A negative neighbor means the step would leave the grid.
				if (neighbor >= 0 && !visited.get(neighbor)) {
					visited.set(neighbor);
					queue.add(IntegerCache.valueOf(neighbor));
				}
			}
		}
		return facesInComponent;
	}

	public void markVisited(Vector32 pos) {
		// Masking with & 15 maps any position to its cell in the grid, so x = 35 becomes 3 and x =
		// -1 becomes 15.
		visited.set(packIndex(pos));
		unvisitedCount--;
	}

	private static int packIndex(Vector32 pos) {
		return pack(pos.getX() & 15,
				pos.getY() & 15,
				pos.getZ() & 15);
	}

	public Set<Direction2> facesFrom(Vector32 pos) {
		return floodFrom(packIndex(pos));
	}

	private int neighbor(int packed, Direction2 face) {
		int x = (packed >> 0) & 15;
		int y = (packed >> 8) & 15;
		int z = (packed >> 4) & 15;
		return switch (face) {
			// x sits in the low four bits, so a step of 1 moves along x.
			case WEST -> (x == 0) ? -1 : packed - xStride;
			case EAST -> (x == 15) ? -1 : packed + xStride;
			// y occupies bits 8-11, so these steps of 256 move along y; packed 1395 (3,5,7) goes
			// UP to 1651 (3,6,7).
			case DOWN -> (y == 0) ? -1 : packed - zStride;
			case UP -> (y == 15) ? -1 : packed + zStride;
			// z occupies bits 4-7, so the step of 16 moves along z.
			case NORTH -> (z == 0) ? -1 : packed - yStride;
			case SOUTH -> (z == 15) ? -1 : packed + yStride;
			default -> -1;
		};
	}

	// Packed index bit layout: bits 0-3 x-coordinate, bits 8-11 y-coordinate,
	// bits 4-7 z-coordinate. Each coordinate occupies one hex digit.
	private void addFaces(int packed, Set<Direction2> facesInComponent) {
		if (((packed >> 0) & 15) == 0)
			facesInComponent.add(Direction2.WEST);
		if (((packed >> 0) & 15) == 15)
			facesInComponent.add(Direction2.EAST);
		if (((packed >> 8) & 15) == 0)
			facesInComponent.add(Direction2.DOWN);
		if (((packed >> 8) & 15) == 15)
			facesInComponent.add(Direction2.UP);
		if (((packed >> 4) & 15) == 0)
			facesInComponent.add(Direction2.NORTH);
		if (((packed >> 4) & 15) == 15)
			facesInComponent.add(Direction2.SOUTH);
	}

	private static int pack(int x, int y, int z) {
		return (x << 0) | (y << 8) | (z << 4);
	}
	private static final int xStride = (int) Math.pow(16, 0);
	private static final int yStride = (int) Math.pow(16, 1);
	private static final int zStride = (int) Math.pow(16, 2);
	/**
	 * 16^3 - 14^3 = 1352 border cells, which exactly fills the array.
	 */
	private static final int[] packedCoords = new int[1352];
	static {
		for (int x = 0, outIndex = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					// Keep only blocks on the border of the grid.
					if (x == 0 || x == 15 || y == 0 || y == 15 || z == 0 || z == 15)
						packedCoords[outIndex++] = pack(x, y, z);
				}
			}
		}
	}
}
