/*
 * Returns the string form of the outer entity's ridingEntity field each time call runs.
 */
package flashy;

import java.util.concurrent.Callable;

class BToStringCallable implements Callable {
   final Entity outer;

   BToStringCallable(Entity outer) {
      this.outer = outer;
   }

   @Override
   public String call() throws Exception {
      return this.outer.ridingEntity.toString();
   }
}
