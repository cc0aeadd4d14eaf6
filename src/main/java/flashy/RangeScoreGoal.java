package flashy;

class RangeScoreGoal extends TargetChaseGoal {
   @Override
   protected double getAttackReach(LivingEntity2 lock) {
      return 4.0F + lock.width;
   }

   public RangeScoreGoal(Armor owner) {
      super(owner, LivingEntity2.class, 1.4, true);
   }
}
