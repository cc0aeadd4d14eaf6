/*
 * Guava predicate over entities whose strictness depends on Flags.isSafeMode: outside safe mode it
 * accepts any living entity, while in safe mode it also rejects an entity that is riding a vehicle
 * or carrying a passenger.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class BindingFilter implements Predicate {

    @Override
    public boolean apply(Object input) {
        // A non-Entity input makes the cast throw ClassCastException instead of returning false.
        return this.isBound((Entity) input);
    }

    public boolean isBound(Entity entity) {
        long localKey = key ^ (0xc77d1684c5a17c8aL ^ 0xc77d3d443bfb203dL);
        boolean safeMode = Flags.isSafeMode();
        boolean alive = entity.isAlive();
        if (!safeMode) {
            return alive;
        }
        if (!alive) {
            return false;
        }
        // Safe mode only: the vehicle check runs before the passenger check, and both links must
        // be null for the entity to pass.
        if (entity.vehicle != null) {
            return false;
        }
        return entity.passenger == null;
    }

    private static final long key;
    static {
        // class-specific key derived when the class is loaded
        long first = 0xfaff0b3ed7038e90L ^ 0x5169bd13dc92215aL;
        long second = 0xe90243d1122ca3a6L ^ 0x1db977d0bb326bdL;
        Class<?> cls = MethodHandles.lookup().lookupClass();
        KeyDeriver deriver = KeyDeriver.of(first, second, cls);
        key = deriver.derive(0x68ae00ca1eba0b91L ^ 0x68aec483666c19b2L);
    }
}
