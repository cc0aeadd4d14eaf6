/*
 * During daytime, and rarely, makes a host mob face a nearby passive mob for a fixed time.
 * shouldExecute chooses the target. startExecuting sets the timer and marks the host active.
 * updateTask keeps turning the head toward the target. resetTask undoes the active flag and drops
 * the target.
 */
package flashy;

public class SpawnEffectGoal extends Task2 {

    private int timer;
    private MobEntity host;
    private PassiveMobEntity target;

    public SpawnEffectGoal(MobEntity host){
        this.host = host;
        this.setMutexBits(3);
    }

    @Override
    public void updateTask(){
        this.host.getLookHelper().setTarget(this.target, 30.0f, 30.0f);
        this.timer = this.timer - 1;
    }

    @Override
    public boolean canContinueExecuting(){
        return this.timer > 0;
    }

    @Override
    public void startExecuting(){
        // There are 400 updates before canContinueExecuting fails.
        this.timer = 400;
        this.host.setActive(true);
    }

    @Override
    public void resetTask(){
        this.host.setActive(false);
        // The target is cleared so that the next shouldExecute has to search again.
        this.target = null;
    }

    @Override
    public boolean shouldExecute(){
        if (!this.host.world.isDaytime()) {
            return false;
        } else if (this.host.getRandom().nextInt(8000) != 0) {
            return false;
        }
        // The search box is the host's bounds grown 6 blocks on x and z and 2 on y. With nothing
        // found, the null target refuses the start.
        this.target = (PassiveMobEntity) this.host.world.findNearestEntityWithinBox(
            PassiveMobEntity.class, this.host.getBoundingBox().expand(6.0D, 2.0D, 6.0D), this.host
        );
        return this.target != null;
    }
}
