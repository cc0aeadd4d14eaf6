package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PathFinderTest {

	/** A flat grid at y = 0; blocked cells cannot be entered. Neighbours are the four sides. */
	static class Grid extends FeatureGeneratorBase {
		private final Set<String> blocked = new HashSet<>();
		private final int startX;
		private final int startZ;

		private final int size;

		Grid(int size, String... walls) {
			this.startX = 0;
			this.startZ = 0;
			this.size = size;
			for (String wall : walls) {
				this.blocked.add(wall);
			}
		}

		@Override
		public void setup(BlockAccess world, Entity entity) {
			this.world = world;
			this.cache.clear();
		}

		@Override
		public Node2 getStart(Entity entity) {
			return this.getOrCreate(this.startX, 0, this.startZ);
		}

		@Override
		public Node2 getTarget(Entity entity, double x, double y, double z) {
			return this.getOrCreate((int) Math.floor(x), 0, (int) Math.floor(z));
		}

		@Override
		public int collectOptions(Node2[] options, Entity entity, Node2 current, Node2 target, float maxDistance) {
			int count = 0;
			int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
			for (int[] step : steps) {
				int x = current.x + step[0];
				int z = current.z + step[1];
				if (this.blocked.contains(x + "," + z) || x < -this.size || x > this.size || z < -this.size || z > this.size) {
					continue;
				}
				Node2 next = this.getOrCreate(x, 0, z);
				if (!next.visited && next.distanceTo(target) < maxDistance) {
					options[count++] = next;
				}
			}
			return count;
		}
	}

	private static Path find(Grid grid, int targetX, int targetZ, float range) {
		return new PathFinder(grid).findPath(null, null, new BlockPos(targetX, 0, targetZ), range);
	}

	@Test
	public void findsTheShortestWayAroundAWall() {
		// A wall at x = 2 from z = -4 to z = 3 on a grid from -4 to 4: the only way round is through z = 4.
		Grid grid = new Grid(4, "2,-4", "2,-3", "2,-2", "2,-1", "2,0", "2,1", "2,2", "2,3");
		Path path = find(grid, 4, 0, 32.0F);
		assertNotNull(path);
		// 4 steps to z = 4, 4 across, 4 back: 12 steps, 13 points.
		assertEquals(13, path.getLength());
		Node2 start = path.getPoint(0);
		assertEquals(0, start.x);
		assertEquals(0, start.z);
		assertEquals(4, path.getEndPoint().x);
		assertEquals(0, path.getEndPoint().z);
		for (int i = 1; i < path.getLength(); ++i) {
			Node2 a = path.getPoint(i - 1);
			Node2 b = path.getPoint(i);
			assertEquals(1, Math.abs(a.x - b.x) + Math.abs(a.z - b.z));
			assertTrue(!(b.x == 2 && b.z <= 3));
		}
	}

	@Test
	public void unreachableTargetGivesAPathToTheClosestPoint() {
		// The target (5, 0) is walled in on all four sides; the closest reachable points are its diagonal neighbours.
		Grid grid = new Grid(8, "4,0", "6,0", "5,1", "5,-1");
		Path path = find(grid, 5, 0, 32.0F);
		assertNotNull(path);
		Node2 end = path.getEndPoint();
		assertEquals(Math.sqrt(2.0), end.distanceTo(new Node2(5, 0, 0)), 1.0E-6);
	}

	@Test
	public void noPathWhenNothingComesCloserThanTheStart() {
		// Walls on every side of the start: no point closer to the target can be reached.
		Grid grid = new Grid(8, "1,0", "-1,0", "0,1", "0,-1");
		assertNull(find(grid, 5, 0, 32.0F));
	}
}
