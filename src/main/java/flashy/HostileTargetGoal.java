/*
 * Player-targeting goal for TamableAnimal that lets the nearest-player search run only while the
 * animal is angry. When Flags.secondaryBranchFlag() is false, anger alone decides the result.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class HostileTargetGoal extends NearestAttackableTargetGoal {
    private static final long key = CachedNode.combine(0x8837d88535a97b9fL ^ 0xebcd44be1f34bd3dL, 0x41d31c98a0d957a1L ^ 0x18b9de53df4bdd2aL, MethodHandles.lookup().lookupClass())
            .findNext(0x2587313f1745edc2L ^ 0x2587c305fe7d7358L);

    public HostileTargetGoal(final TamableAnimal rm) {
        // The trailing constant evaluates to true and is passed unchanged to the parent goal.
        super(rm, Player2.class, (int) ((long) 962340523 ^ 962340522) != 0);
    }

    @Override
    public boolean shouldExecute() {
        final boolean f1 = Flags.secondaryBranchFlag();
        final boolean angry = ((TamableAnimal) target).isAngry();
        if (!f1) {
            return angry;
        }
        if (!angry) {
            return (int) ((long) -1228045353 ^ -1228045353) != 0;
        }
        return super.shouldExecute();
    }
}
