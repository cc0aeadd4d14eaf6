/*
 * A Guava predicate that accepts an object only when, cast to Entity, it reports itself alive.
 */
package flashy;

import com.google.common.base.Predicate;

class Entity2$1 implements Predicate {
   final Entity2 outer;

   Entity2$1(Entity2 outer) {
      this.outer = outer;
   }

   public boolean isValid(Entity entity) {
      return entity.isAlive();
   }

   @Override
   public boolean apply(Object object) {
      return this.isValid((Entity)object);
   }
}
