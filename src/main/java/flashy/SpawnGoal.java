package flashy;

class SpawnGoal extends TargetGoal {
   private CreatureMob owner;

   public SpawnGoal(CreatureMob owner, Class minion, float distance, double followScale, double awareness) {
      super(owner, minion, distance, followScale, awareness);
      this.owner = owner;
   }
}
