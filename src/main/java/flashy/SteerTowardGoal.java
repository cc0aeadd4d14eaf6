/*
 * Makes a mob leap toward its owner when the owner is moderately close. shouldExecute requires an
 * owner, a squared distance from 4 to 16 (2 to 4 blocks), a grounded mob and a one-in-five roll.
 * startExecuting then sets velocity once. The task lasts only while the mob is airborne.
 */
package flashy;

public class SteerTowardGoal extends Task2 {

    LivingCreature mob;
    Entity2 targetPos;
    float speed;

    public SteerTowardGoal(LivingCreature mob, float speed){
        this.mob = mob;
        this.speed = speed;
        setMutexBits(5);
    }

    @Override
    public boolean shouldExecute() {
        targetPos = mob.getOwner();
        if (targetPos==null) {
            return false;
        }
        double distanceSquared = mob.getDistanceSq(targetPos);
        // only when the squared distance lies between 4 and 16
        if (!(distanceSquared >= 4.0D)) {
            return false;
        }
        if (!(distanceSquared <= 16.0D)) {
            return false;
        }
        if (!mob.onGround){
            return false;
        }
        return mob.getRandom().nextInt(5) == 0;
    }

    @Override
    public boolean canContinueExecuting() {
        // The task ends on landing, so each leap is one jump.
        return !mob.onGround;
    }

    @Override
    public void startExecuting() {
        double dx = targetPos.posX - mob.posX;
        double dz = targetPos.posZ - mob.posZ;
        float angleDistance = MathUtil.sqrt(dx * dx + dz * dz);
        // This adds 0.4 of the unit horizontal direction plus a fifth of the current motion. For
        // example, dx=3 and dz=0 with motionX 0 give motionX 0.4.
        mob.motionX += dx / angleDistance * 0.5D * 0.800000011920929D + mob.motionX * 0.20000000298023224D;
        mob.motionZ += dz / angleDistance * 0.5D * 0.800000011920929D + mob.motionZ * 0.20000000298023224D;
        // Vertical motion is replaced rather than added to, so the leap height is always the given
        // speed.
        mob.motionY = speed;
    }
}
