/*
 * Guava predicate that accepts an entity only when its isAlive check returns true.
 */
package flashy;

import com.google.common.base.Predicate;

class ActiveFilter implements Predicate {

    @Override
    public boolean apply(Object input) {
        return this.isActive((Entity) input);
    }

    public boolean isActive(Entity entity) {
        return entity.isAlive();
    }
}
