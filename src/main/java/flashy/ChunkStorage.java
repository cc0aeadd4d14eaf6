/*
 * Contract for loading, reading and writing chunk data for a world, with flush and close.
 */
package flashy;

import java.io.IOException;

public interface ChunkStorage {
    void flush();

    void readChunkData(World world, Chunk chunk) throws FlashException, IOException;

    void close();

    Chunk loadChunk(World world, int chunkX, int chunkZ) throws IOException;

    void writeChunkData(World world, Chunk chunk) throws IOException;
}
