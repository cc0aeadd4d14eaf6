/*
 * Carries one status-effect id chosen at random, which HostileMob applies at spawn when it is
 * nonzero.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class RandomVariant
implements Marker4 {
    public int variant;

    /**
     * A roll of 0 to 4 picks the variant: 0 or 1 gives speed (2 in 5), 2 strength, 3 regeneration
     * and 4 invisibility. Under the alternate flow only rolls 0 or 1 set invisibility, and any
     * other roll leaves the variant unchanged.
     */
    public void randomizeVariant(Random rand) {
        boolean lv = Flags.isAltFlow();
        int i = rand.nextInt(5);
        if (lv) {
            if (i > 1) return;
            this.variant = StatusEffect.invisibility.id;
            return;
        }
        if (i <= 1) {
            this.variant = StatusEffect.speed.id;
            return;
        }
        if (i <= 2) {
            this.variant = StatusEffect.strength.id;
            return;
        }
        if (i <= 3) {
            this.variant = StatusEffect.regeneration.id;
            return;
        }
        if (i > 4) return;
        this.variant = StatusEffect.invisibility.id;
    }

    private static final long key = KeyDeriver.forClass(0x19a2b2c414c05fe9L ^ 0xf6b0a6c81d758d7cL, 0x70d49bf93b0baa5bL ^ 0x20d43cf13d32d0adL, MethodHandles.lookup().lookupClass()).deriveKey(0xf9f427d44ebc98e4L ^ 0xf9f40da890cebb69L);

    private static GameException unwrapError(GameException error) {
        return error;
    }
}
