/*
 * Implements a wander task that occasionally picks a nearby point and hands it to the entity's
 * navigator. shouldExecute picks the point and stores it, startExecuting asks the navigator to
 * path there, and the task continues while a path remains. resetTarget forces the next
 * shouldExecute to skip its age limit and random chance.
 */
package flashy;

public class MoveToTargetGoal extends Task2 {

	@Override
	public boolean canContinueExecuting() {
        return !this.entity.getNavigator().noPath();
    }

    private MovingEntity entity;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speed;
    private boolean hasTarget;
    private int wanderRange;

    @Override
    public void startExecuting() {
        this.entity.getNavigator().tryMoveTo(this.targetX, this.targetY, this.targetZ, this.speed);
    }

    @Override
    public boolean shouldExecute() {
        // a forced update skips the age and chance checks
        if (!this.hasTarget) {
            // Entities aged 100 or more do not wander on their own.
            if (this.entity.getAge() >= 100) {
                return false;
            }
            // Runs with a 1-in-wanderRange chance per check; the default of 120 gives 1 in 120.
            if (this.entity.getRandom().nextInt(this.wanderRange) != 0) {
                return false;
            }
        }

        Vec32 target = TargetFinder2.pickTarget(this.entity, 10, 7);

        if (target == null) {
            return false;
        } else {
            this.targetX = target.x;
            this.targetY = target.y;
            this.targetZ = target.z;
            // The forced flag is cleared only when a point is found. After a null result, the next
            // check is still forced.
            this.hasTarget = false;
            return true;
        }
    }

    public MoveToTargetGoal(MovingEntity entity, double speed, int wanderRange) {
        this.entity = entity;
        this.speed = speed;
        this.wanderRange = wanderRange;
        // Mutex bits value 1.
        this.setMutexBits(1);
    }

    public void resetTarget() {
        this.hasTarget = true;
    }

    public void setWanderRange(int wanderRange) {
        this.wanderRange = wanderRange;
    }

	public MoveToTargetGoal(MovingEntity entity, double speed) {
		// Defaults wanderRange to 120.
		this(entity, speed, 120);
	}

}
