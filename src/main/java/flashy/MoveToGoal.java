package flashy;

class MoveToGoal extends FollowGoal {
   private Armor owner;
   
   @Override
   public void updateTask() {
      super.updateTask();
      this.owner.applySpeed(this.scale);
   }
   
   public MoveToGoal(Armor owner, double speed) {
      super(owner, speed);
      this.owner = owner;
   }
}
