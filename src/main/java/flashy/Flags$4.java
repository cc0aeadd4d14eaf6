/*
 * Callable that returns the outer World's reporter description when the report asks for it.
 */
package flashy;

import java.util.concurrent.Callable;

class Flags$4 implements Callable {
   final World outer;


   Flags$4(World outer) {
      this.outer = outer;
   }

   @Override
   public String call() {
      return this.outer.reporter.describe();
   }
}
