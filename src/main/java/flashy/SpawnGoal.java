package flashy;

class SpawnGoal extends TargetGoal {
   private Armor owner;

   public SpawnGoal(Armor owner, Class minion, float distance, double followScale, double awareness) {
      super(owner, minion, distance, followScale, awareness);
      this.owner = owner;
   }
}
