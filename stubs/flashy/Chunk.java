// Stand-in for the host game's chunk class: block storage of one 16 x 256 x 16 column.
package flashy;

public class Chunk {
	public final Flags world;
	public final int chunkX;
	public final int chunkZ;

	public Chunk(Flags world, int chunkX, int chunkZ) {
		this.world = world;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}
}
