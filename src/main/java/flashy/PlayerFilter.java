/*
 * Guava predicate whose meaning switches with Flags.isSafeMode: outside safe mode it accepts only
 * Player2 entities, while in safe mode it accepts every entity except a sneaking Player2.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class PlayerFilter implements Predicate {
    @Override
    public boolean apply(Object input) {
        return this.matchesPlayer((Entity) input);
    }

    public boolean matchesPlayer(Entity entity) {
        long localKey = key ^ (0x93af211c73d80e0eL ^ 0x93af65da984cf014L);
        boolean safeMode = Flags.isSafeMode();
        boolean isPlayer = entity instanceof Player2;
        if (!safeMode) {
            return isPlayer;
        }
        // In safe mode a non-player passes, a sneaking Player2 fails and a non-sneaking Player2
        // passes; the cast runs only once isPlayer is true.
        return !isPlayer || !((Player2) entity).isSneaking();
    }

    private static final long key;
    static {
        // class-specific key derived when the class is loaded
        long first = 0x4ef6ed7be3d85cc4L ^ 0x4f44af39a9355d35L;
        long second = 0x951fe8a0e0629b55L ^ 0x73641a8e5c07df2bL;
        Class<?> cls = MethodHandles.lookup().lookupClass();
        KeyDeriver deriver = KeyDeriver.of(first, second, cls);
        key = deriver.derive(0xf1bdfe064616ef6cL ^ 0xf1bd1018222f0da6L);
    }
}
