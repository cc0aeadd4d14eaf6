// Stand-in for the host game's chunk coordinate pair: chunk x and z, and their packing into one long key.
package flashy;

public class ChunkPos {
	public final int x;
	public final int z;
	public final int originX;
	public final int originZ;

	public ChunkPos(int x, int z) {
		this.x = x;
		this.z = z;
		this.originX = x;
		this.originZ = z;
	}

	/**
	 * x in the low 32 bits, z in the high 32 bits, so every pair has its own key.
	 */
	public static long pack(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ChunkPos)) {
			return false;
		}
		ChunkPos pos = (ChunkPos) other;
		return this.x == pos.x && this.z == pos.z;
	}

	@Override
	public int hashCode() {
		return 31 * this.x + this.z;
	}
}
