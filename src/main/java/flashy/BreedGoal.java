/*
 * Steers a mob whose age is negative toward the nearest mob of its class whose age is zero or
 * more. shouldExecute searches a box widened by 8, 4 and 8 around the owner and stores the pick in
 * target. startExecuting zeroes the cooldown, updateTask re-paths on a timer, canContinueExecuting
 * checks age, life and distance, and resetTask clears target.
 */
package flashy;

import java.util.Iterator;
import java.util.List;

public class BreedGoal extends Task2 {
    public static boolean assertionsDisabled;

    /**
     * Calls of updateTask left before the next navigation request; it is set to 0 on start and
     * reset to 10 after each request.
     */
    private int cooldown;
    AbstractTimedMob target;
    AbstractTimedMob owner;
    double speed;

    public BreedGoal(AbstractTimedMob owner, double speed) {
        this.owner = owner;
        this.speed = speed;
    }

    @Override
    public boolean shouldExecute() {
        if (this.owner.getAge() < 0) {
            List list = this.owner.world.getEntitiesWithinBox(this.owner.getClass(), this.owner.getBoundingBox().expand(8.0, 4.0, 8.0));
            AbstractTimedMob nearest = null;
            // Starts at the largest double so that the first candidate of non-negative age always
            // becomes nearest.
            double d = Double.MAX_VALUE;
            Iterator iterator = list.iterator();
            if (assertionsDisabled) {
                throw null;
            }
            while (iterator.hasNext()) {
                AbstractTimedMob candidate = (AbstractTimedMob)iterator.next();
                if (candidate.getAge() >= 0) {
                    double e = this.owner.getDistanceSqToEntity(candidate);
                    // A tie (e equal to d) still replaces the current pick, so among equally
                    // distant candidates the last one iterated wins.
                    if (!(e <= d)) {
                        continue;
                    }

                    d = e;
                    nearest = candidate;
                }
            }

            if (nearest == null) {
                return false;
            }
            // only start when the nearest one is at least 3 blocks away
            if (!(d < 9.0)) {
                this.target = nearest;
                return true;
            }

            if (assertionsDisabled) {
                throw null;
            }
            return false;
        }

        if (assertionsDisabled) {
            throw null;
        }
        return false;
    }

    @Override
    public boolean canContinueExecuting() {
        if (this.owner.getAge() >= 0) {
            return false;
        }
        // Relies on target having been set by shouldExecute, because resetTask clears it.
        if (!this.target.isAlive()) {
            return false;
        }
        double e = this.owner.getDistanceSqToEntity(this.target);
        // keep going while the squared distance stays between 9 and 256
        if (!(e >= 9.0) || !(e <= 256.0)) {
            return false;
        }
        if (assertionsDisabled) {
            throw null;
        }
        return true;
    }

    @Override
    public void resetTask() {
        this.target = null;
    }

    @Override
    public void updateTask() {
        // After startExecuting sets 0, the first call drops to -1 and navigates at once; after
        // that, navigation happens on every tenth call.
        --this.cooldown;
        if (this.cooldown <= 0) {
            this.cooldown = 10;
            this.owner.getNavigator().navigateTo(this.target, this.speed);
            if (assertionsDisabled) {
                throw null;
            }
        }
    }

    @Override
    public void startExecuting() {
        this.cooldown = 0;
    }
}
