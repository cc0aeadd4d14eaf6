/*
 * Casts each input to Entity and accepts it only if that entity implements EntitySelectors.
 */
package flashy;

import com.google.common.base.Predicate;

class InstancePredicate implements Predicate
{
    @Override
    public boolean apply(final Object o) {
        return this.isInstanceOfType((Entity)o);
    }
    
    public boolean isInstanceOfType(final Entity entity) {
        return entity instanceof EntitySelectors;
    }
}
