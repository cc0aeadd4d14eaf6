/*
 * Returns the outer entity's getName result each time call is invoked.
 */
package flashy;

import java.util.concurrent.Callable;

class NameCallable implements Callable {
   final Entity outer;

   @Override
   public String call() throws Exception {
      return this.outer.getName();
   }

   NameCallable(Entity outer) {
      this.outer = outer;
   }
}
