package flashy;

class RangeScoreGoal extends MeleeAttackGoal2 {
   @Override
   protected double getAttackReach(Entity2 target) {
      return 4.0F + target.width;
   }

   public RangeScoreGoal(CreatureMob owner) {
      super(owner, Entity2.class, 1.4, true);
   }
}
