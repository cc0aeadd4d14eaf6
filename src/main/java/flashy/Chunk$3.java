/*
 * Like Chunk$2, it holds a Vector32 and turns it into text through CrashCategory.formatPosition
 * only when call runs.
 */
package flashy;

import java.util.concurrent.Callable;

class Chunk$3 implements Callable {
   final Chunk chunk;
   private final Vector32 pos;

   Chunk$3(Chunk chunk, Vector32 pos) {
      this.chunk = chunk;
      this.pos = pos;
   }

   @Override
   public String call() throws Exception {
      return CrashCategory.formatPosition(this.pos);
   }
}
