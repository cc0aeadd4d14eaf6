/*
 * Threat-reaction goal that, after the parent handles a new target, makes the TamableAnimal it
 * belongs to angry at that target.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class OwnerSyncGoal extends ThreatAvoidGoal {
    private static final long key = CachedNode.combine(0x6d352eb3e3ee6a07L ^ 0xdd10d16d5f56b6c9L, 0xd81fd78d1b093003L ^ 0x6952e3643b280574L, MethodHandles.lookup().lookupClass())
            .findNext(0x1bf85aaf19ff7f13L ^ 0x1bf85ee96f496c37L);

    @Override
    protected void onTarget(final MovingEntity p, final Entity2 v) {
        final boolean f1 = Flags.branchFlag();
        super.onTarget(p, v);
        // angerAt also stores the target's UUID through setRevengeTarget when the target is an
        // Entity2.
        if (f1 || p instanceof TamableAnimal) {
            TamableAnimal.angerAt((TamableAnimal) p, v);
        }
    }

    public OwnerSyncGoal(final TamableAnimal rm) {
        // Passes true and an empty class array to the parent.
        super(rm, (int) ((long) -277571657 ^ -277571658) != 0, new Class[(int) ((long) 1715785509 ^ 1715785509)]);
    }
}
