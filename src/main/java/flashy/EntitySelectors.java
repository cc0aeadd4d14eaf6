/*
 * Holds two shared entity predicates; rangedSelector accepts only entities that implement this
 * interface.
 */
package flashy;

import com.google.common.base.Predicate;

public interface EntitySelectors extends Base
{
    public static final Predicate rangedSelector = new InstancePredicate();
    public static final Predicate aliveSelector = new AliveSelector();
}
