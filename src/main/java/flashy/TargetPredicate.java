/*
 * The target filter used by MobTargetGoal. It rejects entities that fail the wrapped predicate and
 * every ArcherEntity, and shrinks the detection range for sneaking or invisible Player2 targets.
 * It then leaves the final decision to the goal's canAttack.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class TargetPredicate implements Predicate
{
    private final Predicate predicate;
    private final MovingEntity owner;
    private static final long keySeed = KeyDeriver.create(0xcf5ed9ecc3e4707aL ^ 0x393e4ddf9e1b4fc6L, 0x2be084fb9dca0c6bL ^ 0x13e041862e39714L, MethodHandles.lookup().lookupClass()).findNext(0x61065f752dfd85cfL ^ 0x61069ac476c376e7L);
    final MobTargetGoal outer;
    
    TargetPredicate(final MobTargetGoal outer, final Predicate predicate, final MovingEntity owner) {
        this.outer = outer;
        this.predicate = predicate;
        this.owner = owner;
    }
    
    @Override
    public boolean apply(final Object o) {
        return this.matches((Entity2)o);
    }
    
    public boolean matches(final Entity2 m) {
        if (this.predicate != null && !this.predicate.apply(m)) {
            return false;
        }
        if (m instanceof ArcherEntity) {
            return false;
        }
        if (m instanceof Player2) {
            double targetRange = this.outer.getTargetDistance();
            if (m.isSneaking()) {
                // Sneaking cuts the range to 80%.
                targetRange *= 0.800000011920929;
            }
            if (m.isInvisible()) {
                float visibility = ((Player2) m).getArmorVisibility();
                if (visibility < 0.1f) {
                    visibility = 0.1f;
                }
                // Visibility is floored at 0.1. With a range of 16, a sneaking invisible player at
                // visibility 0.05 gives 16 × 0.8 × 0.7 × 0.1, about 0.9.
                targetRange *= 0.7f * visibility;
            }
            // Only Player2 targets get a distance check here; other entities go straight to
            // canAttack.
            if (m.distanceTo((Entity)this.owner) > targetRange) {
                return false;
            }
        }
        return this.outer.canAttack(m, false);
    }
}
