/*
 * Matches entities whose getName() equals the given name. When negate is set, it matches those
 * whose name differs instead.
 */
package flashy;

import com.google.common.base.Predicate;

class NameMatchPredicate implements Predicate {
    private final String name;
    private final boolean negate;

    @Override
    public boolean apply(Object obj) {
        return matches((Entity) obj);
    }

    public boolean matches(Entity m) {
        // XOR with negate flips the equality result. If getName() returns null, this throws
        // NullPointerException.
        return m.getName().equals(name) ^ negate;
    }

    NameMatchPredicate(String name, boolean z) {
        this.name = name;
        this.negate = z;
    }
}
