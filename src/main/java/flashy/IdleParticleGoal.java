/*
 * Makes a mob look in a random horizontal direction at eye height for a short, random time.
 * shouldExecute starts it on about 2% of checks. startExecuting fixes the direction and a
 * countdown. updateTask counts down and re-aims the look helper each call.
 */
package flashy;

public class IdleParticleGoal extends Task2 {
    private LivingCreature mob;
    private double offsetX;
    private double offsetZ;
    private int cooldown;

    @Override
    public boolean shouldExecute(){
        return this.mob.getRandom().nextFloat() < 0.02F;
    }

    @Override
    public boolean canContinueExecuting(){
        // This continues while the countdown is not negative. A start value of 20 therefore lasts
        // until the 21st decrement takes it to -1.
        return this.cooldown >= 0;
    }

    @Override
    public void startExecuting(){
        // The angle is uniform over a full turn, so cos and sin give a unit vector and the look
        // point sits one block from the mob.
        double angle = 6.283185307179586D * this.mob.getRandom().nextDouble();
        this.offsetX = Math.cos(angle);
        this.offsetZ = Math.sin(angle);
        this.cooldown = (20 + this.mob.getRandom().nextInt(20));
    }

    @Override
    public void updateTask(){
        --this.cooldown;
        this.mob.getLookHelper().setTargetPos(
            this.mob.posX + this.offsetX, this.mob.posY + this.mob.getEyeHeight(), this.mob.posZ + this.offsetZ, 10.0F, this.mob.getXpValue()
        );
    }

    public IdleParticleGoal(LivingCreature mob){
        this.mob = mob;
        setMutexBits(3);
    }
}
