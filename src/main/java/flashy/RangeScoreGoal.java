package flashy;

class RangeScoreGoal extends MeleeAttackGoal2 {
   @Override
   protected double getAttackReach(Entity2 lock) {
      return 4.0F + lock.width;
   }

   public RangeScoreGoal(CreatureMob owner) {
      super(owner, Entity2.class, 1.4, true);
   }
}
