/*
 * Runs while the world reports day, setting the mob's navigator, cast to PathFollower, active on
 * start and inactive on reset.
 */
package flashy;

public class ControlFlagGoal extends Task2 {
   private LivingCreature mob;
   public static boolean assertionsDisabled;

   @Override
   public boolean shouldExecute() {
      return this.mob.world.isDay();
   }

   @Override
   public void startExecuting() {
      ((PathFollower)this.mob.getNavigator()).setActive(true);
   }

   @Override
   public void resetTask() {
      ((PathFollower)this.mob.getNavigator()).setActive(false);
   }

   public ControlFlagGoal(LivingCreature mob) {
      this.mob = mob;
   }
}
