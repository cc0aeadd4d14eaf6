/*
 * Guava predicate that accepts entities implementing ItemSlots; when Flags.isTicking is false it
 * also requires the entity to be alive.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class ContainerFilter implements Predicate {
    @Override
    public boolean apply(Object input) {
        // A non-Entity input makes the cast throw ClassCastException.
        return this.matchesContainer((Entity) input);
    }

    public boolean matchesContainer(Entity entity) {
        long localKey = key ^ (0xc4f5d9acc2fba650L ^ 0xc4f58c8722f5136cL);
        boolean ticking = Flags.isTicking();
        boolean isContainer = entity instanceof ItemSlots;
        // While ticking, the liveness check is skipped, so a dead ItemSlots entity still passes;
        // outside ticking both conditions must hold.
        if (ticking) {
            return isContainer;
        }
        return isContainer && entity.isAlive();
    }

    private static final long key;
    static {
        // class-specific key derived when the class is loaded
        long first = 0x1f9e860a3f50060aL ^ 0xd00f404ad2d92dabL;
        long second = 0xcf3944735838ba37L ^ 0xc04815218a503150L;
        Class<?> cls = MethodHandles.lookup().lookupClass();
        KeyDeriver deriver = KeyDeriver.of(first, second, cls);
        key = deriver.derive(0x9e9da3322a836a29L ^ 0x9e9d233081858de9L);
    }
}
