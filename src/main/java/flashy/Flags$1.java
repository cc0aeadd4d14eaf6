/*
 * Callable that supplies a report detail by passing the stored request to CrashCategory.describe
 * when it is called.
 */
package flashy;

import java.util.concurrent.Callable;

class Flags$1 implements Callable {
   private final Vector32 request;
   final World outer;

   Flags$1(World outer, Vector32 request) {
      this.outer = outer;
      this.request = request;
   }

   @Override
   public String call() throws Exception {
      return CrashCategory.describe(this.request);
   }
}
