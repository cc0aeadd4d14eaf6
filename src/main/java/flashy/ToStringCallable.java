/*
 * Returns the string form of the outer entity's riddenByEntity field whenever call runs; a null
 * field throws NullPointerException.
 */
package flashy;

import java.util.concurrent.Callable;

class ToStringCallable implements Callable {
   final Entity outer;

   @Override
   public String call() throws Exception {
      return this.outer.riddenByEntity.toString();
   }

   ToStringCallable(Entity outer) {
      this.outer = outer;
   }
}
