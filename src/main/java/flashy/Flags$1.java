package flashy;

import java.util.concurrent.Callable;

class Flags$1 implements Callable {
   private final Vector32 request;
   final Flags outer;

   Flags$1(Flags outer, Vector32 request) {
      this.outer = outer;
      this.request = request;
   }

   @Override
   public String call() throws Exception {
      return CrashCategory.describe(this.request);
   }
}
