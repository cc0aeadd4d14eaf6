/*
 * Implements a task that makes a creature watch a nearby entity for a limited time. shouldExecute
 * runs with probability speedSq and picks the target: the closest player if targetClass is
 * Player2, otherwise the nearest entity of targetClass in an expanded box. startExecuting sets a
 * countdown of 40 to 79 updates. Each updateTask aims the look helper at the target's eyes and
 * counts down once. The task continues while the target is alive, within maxDistance and the
 * countdown is positive. resetTask drops the target.
 */
package flashy;

public class NearestTargetGoal2 extends Task2 {

	@Override
	public boolean canContinueExecuting() {
        if (!this.target.isAlive()) {
            return false;
        } else if (this.mob.distanceSqTo(this.target) > this.maxDistance * this.maxDistance) {
            return false;
        } else {
            return this.cooldown > 0;
        }
    }

    protected LivingCreature mob;
    protected Class targetClass;
    private float speedSq;
    protected float maxDistance;
    protected Entity target;
    private int cooldown;

	@Override
	public void updateTask() {
        this.mob.getLookHelper().setTargetPos(this.target.posX, this.target.posY + this.target.getEyeHeight(), this.target.posZ, 10.0F, this.mob.getXpValue());
        this.cooldown -= 1;
    }

    @Override
    public void resetTask() {
        this.target = null;
    }

    @Override
    public boolean shouldExecute() {
        // With the default speedSq of 0.02, about 2 checks in 100 go on to look for a target.
        if (this.mob.getRandom().nextFloat() >= this.speedSq) {
            return false;
        } else {
            if (this.mob.getOwner() != null) {
                this.target = this.mob.getOwner();
            }

            if (this.targetClass == Player2.class) {
                this.target = this.mob.world.getClosestPlayer(this.mob, (double)this.maxDistance);
            } else {
                // The search box grows by maxDistance horizontally but only 3 vertically.
                this.target = this.mob.world.findNearestEntity(this.targetClass, this.mob.getBoundingBox().expand(this.maxDistance, 3.0D, this.maxDistance), this.mob);
            }

            return this.target != null;
        }
    }

    @Override
    public void startExecuting() {
        // nextInt(40) adds 0 to 39, so the watch lasts 40 to 79 updates.
        this.cooldown = 40 + this.mob.getRandom().nextInt(40);
    }

	public NearestTargetGoal2(LivingCreature mob, Class targetClass, float distance) {
        this.mob = mob;
        this.targetClass = targetClass;
        this.maxDistance = distance;
        // The shorter constructor uses a fixed 0.02 chance.
        this.speedSq = 0.02F;
        this.setMutexBits(-1556878996 - -1556878998);
    }

	public NearestTargetGoal2(LivingCreature mob, Class targetClass, float distance, float speedSq) {
        this.mob = mob;
        this.targetClass = targetClass;
        this.maxDistance = distance;
        this.speedSq = speedSq;
        this.setMutexBits(-413342731 - -413342733);
    }

}
