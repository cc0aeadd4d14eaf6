package flashy;

public class ControlFlagGoal extends AiGoal {
   private LivingCreature mob;
   public static boolean assertionsDisabled;

   @Override
   public boolean shouldExecute() {
      return this.mob.world.isDay();
   }

   @Override
   public void startExecuting() {
      ((GroundNavigator)this.mob.getNavigator()).setActive(true);
   }

   @Override
   public void resetTask() {
      ((GroundNavigator)this.mob.getNavigator()).setActive(false);
   }

   public ControlFlagGoal(LivingCreature mob) {
      this.mob = mob;
   }
}
