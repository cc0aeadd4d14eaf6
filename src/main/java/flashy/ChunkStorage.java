package flashy;

import java.io.IOException;

public interface ChunkStorage {
    void flush();

    void readChunkData(World flags, Chunk chunk) throws FlashException, IOException;

    void close();

    Chunk loadChunk(World flags, int chunkX, int chunkZ) throws IOException;

    void writeChunkData(World flags, Chunk chunk) throws IOException;
}
