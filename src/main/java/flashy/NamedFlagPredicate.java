/*
 * Matches entities for which ModuleRegistry2.isNamed holds for the given name. With negate set, it
 * matches those for which it does not.
 */
package flashy;

import com.google.common.base.Predicate;

class NamedFlagPredicate implements Predicate {
    private final String name;
    private final boolean negate;

    @Override
    public boolean apply(Object obj) {
        return matches((Entity) obj);
    }

    public boolean matches(Entity m) {
        // With negate true, a named entity gives true ^ true, which is false, so it is rejected.
        return ModuleRegistry2.isNamed(m, this.name) ^ this.negate;
    }

    NamedFlagPredicate(String name, boolean z) {
        this.name = name;
        this.negate = z;
    }
}
