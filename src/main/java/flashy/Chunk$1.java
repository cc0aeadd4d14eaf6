/*
 * Lazily formats, through CrashCategory.formatPosition, the world position built from the owning
 * chunk's coordinates plus a block offset inside it.
 */
package flashy;

import java.util.concurrent.Callable;

class Chunk$1 implements Callable {
   final Chunk chunk;
   private final int localX;
   private final int y;
   private final int localZ;

   Chunk$1(Chunk chunk, int localX, int y, int localZ) {
      this.chunk = chunk;
      this.localX = localX;
      this.y = y;
      this.localZ = localZ;
   }

   @Override
   public String call() throws Exception {
      // World X is chunkX * 16 + localX, so chunk 2 with localX 5 gives 37; Y is passed through
      // unchanged.
      return CrashCategory.formatPosition(new Vector32(this.chunk.chunkX * 16 + this.localX, this.y, this.chunk.chunkZ * 16 + this.localZ));
   }
}
