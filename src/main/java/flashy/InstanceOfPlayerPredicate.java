/*
 * Matches only entities that are Player2 instances. A null entity fails, because instanceof is
 * false for null.
 */
package flashy;

import com.google.common.base.Predicate;

class InstanceOfPlayerPredicate implements Predicate {
    @Override
    public boolean apply(Object obj) {
        return matches((Entity) obj);
    }

    public boolean matches(Entity m) {
        return m instanceof Player2;
    }
}
