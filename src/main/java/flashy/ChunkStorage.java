package flashy;

import java.io.IOException;

public interface ChunkStorage {
    void flush();

    void readChunkData(Flags flags, Chunk chunk) throws FlashException, IOException;

    void close();

    Chunk loadChunk(Flags flags, int chunkX, int chunkZ) throws IOException;

    void writeChunkData(Flags flags, Chunk chunk) throws IOException;
}
