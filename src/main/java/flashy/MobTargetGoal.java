/*
 * A nearest-attackable-target goal whose filter is replaced after construction by a
 * TargetPredicate, which wraps the given predicate and adds range and archer rules.
 */
package flashy;

import com.google.common.base.Predicate;

class MobTargetGoal extends NearestAttackableTargetGoal
{
    public MobTargetGoal(final MovingEntity owner, final Class targetClass, final int chance, final boolean targetSightLines, final boolean nearbyOnly, final Predicate predicate) {
        super(owner, targetClass, chance, targetSightLines, nearbyOnly, predicate);
        this.targetFilter = new TargetPredicate(this, predicate, owner);
    }
}
