/*
 * Guava predicate that accepts entities that are Weapon or CreatureMob instances; apply forwards
 * to matches after casting.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class FilterPredicate implements Predicate {
    private static final long seed = KeyDeriver.forClass(0x729a4d02c2a68ed6L ^ 0xd8a621876e4ba4fcL, 0xf25fef5dda7a7c53L ^ 0x44236cda2db5698fL, MethodHandles.lookup().lookupClass()).derive(0xef98bb7f10e069ecL ^ 0xef98feaa5971a675L);
    final EntityAnimal filter;

    FilterPredicate(final EntityAnimal filter) {
        this.filter = filter;
    }

    public boolean matches(final Entity entity) {
        final long key = FilterPredicate.seed ^ (0xc7bd2c939b45ae2eL ^ 0xc7bd09aefdf3aff0L);
        final boolean active = Flags.isActive();
        final boolean b = entity instanceof Weapon;
        if (!active) {
            // When Flags.isActive() is false, only Weapon instances match.
            return b;
        }
        if (b) {
            return true;
        }
        if (FilterPredicate.assertionsOff) {
            throw null;
        }
        return entity instanceof CreatureMob;
    }

    @Override
    public boolean apply(final Object o) {
        // A non-Entity argument fails the cast; null passes it and then matches nothing, because
        // instanceof is false for null.
        return this.matches((Entity)o);
    }

    private static boolean assertionsOff;

}
