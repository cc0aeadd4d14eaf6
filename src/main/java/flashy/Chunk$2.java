/*
 * A Callable whose call formats a fixed Vector32 position with CrashCategory.formatPosition,
 * producing the text only when asked.
 */
package flashy;

import java.util.concurrent.Callable;

class Chunk$2 implements Callable {
   final Chunk chunk;
   private final Vector32 pos;

   @Override
   public String call() throws Exception {
      return CrashCategory.formatPosition(this.pos);
   }

   Chunk$2(Chunk chunk, Vector32 pos) {
      this.chunk = chunk;
      this.pos = pos;
   }
}
