/*
 * Guava predicate, built around an ItemStack2, that accepts only living Entity2 instances. In safe
 * mode an entity that already holds the component looked up by that stack is rejected, and
 * otherwise it passes only if isHurtRecently is true. Outside safe mode every living Entity2
 * passes. The stack is fixed at construction, so each instance tests against one component.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class ComponentFilter implements Predicate {
    public ComponentFilter(ItemStack2 source) {
        this.source = source;
    }

    private final ItemStack2 source;

    @Override
    public boolean apply(Object check) {
        return this.matches((Entity) check);
    }

    public boolean matches(Entity entity) {
        long localKey = key ^ (0xb45d97a16473c919L ^ 0xb45dc5958854a027L);
        boolean safeMode = Flags.isSafeMode();
        if (!entity.isAlive()) {
            return false;
        }
        // Entities that are not Entity2 are rejected in both modes, so every later branch works on
        // an Entity2.
        if (!(entity instanceof Entity2)) {
            return false;
        }
        Entity2 living = (Entity2) entity;
        if (safeMode) {
            // The lookup key comes from Entity2.keyOf applied to the stack given to the
            // constructor, so a non-null component means the entity already carries it.
            if (living.getComponent(Entity2.keyOf(source)) != null) {
                return false;
            }
            if (living instanceof Entity2) {
                return ((Entity2) living).isHurtRecently();
            }
            if (living instanceof AnimationState) {
                return true;
            }
            return living instanceof Player2;
        }
        if (living instanceof Entity2) {
            return true;
        }
        return living instanceof Player2;
    }

    private static final long key;
    static {
        // class-specific key derived when the class is loaded
        long first = 0x50bb125b7da7caffL ^ 0xa014e21b801befe4L;
        long second = 0x6af88f1f3b7864d3L ^ 0x935c2ca51804d399L;
        Class<?> cls = MethodHandles.lookup().lookupClass();
        KeyDeriver deriver = KeyDeriver.of(first, second, cls);
        key = deriver.derive(0xab719053c3e33e65L ^ 0xab716d89bdc94fd9L);
    }
}
