// Stand-in for the host game's path point: a block position with the path finder's costs, parent link and heap slot.
package flashy;

public class Node2 {
	public final int x;
	public final int y;
	public final int z;
	private final int hash;
	int heapIndex = -1;
	public float gCost;
	public float hCost;
	public float fCost;
	public Node2 parent;
	public boolean visited;

	public Node2(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.hash = hash(x, y, z);
	}

	public static int hash(int x, int y, int z) {
		// 8 bits of y, 12 of x and 12 of z: distinct for every point within 2048 blocks of each other.
		return y & 0xFF | (x & 0xFFF) << 8 | (z & 0xFFF) << 20;
	}

	public float distanceTo(Node2 other) {
		float dx = (float) (other.x - this.x);
		float dy = (float) (other.y - this.y);
		float dz = (float) (other.z - this.z);
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public boolean isInHeap() {
		return this.heapIndex >= 0;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Node2)) {
			return false;
		}
		Node2 node = (Node2) other;
		return this.hash == node.hash && this.x == node.x && this.y == node.y && this.z == node.z;
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String toString() {
		return this.x + ", " + this.y + ", " + this.z;
	}
}
