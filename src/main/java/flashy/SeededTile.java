package flashy;

/** The chunk a provider hands out where no chunk may be loaded: it holds no blocks. */
public class SeededTile extends Chunk {
	public SeededTile(World world, int chunkX, int chunkZ) {
		super(world, chunkX, chunkZ);
	}
}
