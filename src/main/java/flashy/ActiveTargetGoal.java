/*
 * Gates a nearest-target goal on a global remote flag and a per-entity flag. When Flags.isRemote()
 * is false, shouldExecute returns the entity's flag as-is; when it is true, a set flag blocks
 * execution and otherwise the inherited check decides.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

public class ActiveTargetGoal extends NearestAttackableTargetGoal {
    private ObfuscatedCipherBase entity;

    private static final long lookupKey6 = (KeyDeriver.derive(0x2cdb9526c64a5c2dL ^ 0x8eacf6dfd9436dd0L, 0x488b79d2ffc5b7b4L ^ 0x7bdf6954da5d8c61L, MethodHandles.lookup().lookupClass()).decode(0x7c1203bd440e54aL ^ 0x7c14af6b82cfb8aL));

    public ActiveTargetGoal(ObfuscatedCipherBase entity, Class classTarget, boolean checkSight, Predicate targetSelector) {
        super(entity, classTarget, 10, checkSight, false, targetSelector);
        this.entity = entity;
    }

    @Override
    public boolean shouldExecute() {
        long lookupKey6x = ActiveTargetGoal.lookupKey6 ^ (0xea21eccdca47cf5eL ^ 0xea21b4e9e9e57dc4L);
        boolean remote = Flags.isRemote();
        boolean flagSet = this.entity.isFlagSet();
        // Without the remote flag the inherited target search is never consulted.
        if (!remote) {
            return flagSet;
        }
        if (flagSet) {
            return false;
        }
        return super.shouldExecute();
    }
}
