/*
 * Decides when the owner picks a nearest target from the owner's brightness compared with 0.5.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class NearestTargetGoal
extends NearestAttackableTargetGoal {
    public NearestTargetGoal(HostileMob entitySpiderIn, Class classTarget) {
        super(entitySpiderIn, classTarget, true);
    }

    @Override
    public boolean shouldExecute() {
        boolean mainFlow = Flags.isMainFlow();
        float probability = this.owner.getBrightness(1.0f);
        // Maps brightness to -1, 0 or 1. Off the main flow, (comparison & 1) is nonzero for both
        // -1 and 1, so every brightness but exactly 0.5 proceeds. On the main flow only a dark
        // owner, below 0.5, defers to the parent.
        int comparison = probability > 0.5f ? 1 : probability == 0.5f ? 0 : -1;
        if (!mainFlow) {
            return (comparison & 1) != 0;
        }
        if (comparison < 0) {
            return super.shouldExecute();
        }
        return false;
    }

    private static final long key = KeyDeriver.forClass(0xa40f5b433c9cddefL ^ 0xee7a6194b7dc9a53L, 0x9208732f75da3176L ^ 0x5739704d3d68b1bfL, MethodHandles.lookup().lookupClass()).deriveKey(0x9ae1c744807b5602L ^ 0x9ae1124b007b6ec2L);

    private static GameException unwrapError(GameException error) {
        return error;
    }
}
