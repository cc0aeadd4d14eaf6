package flashy;

class MoveToGoal extends TransformBinding {
   private CreatureMob owner;
   
   @Override
   public void updateTask() {
      super.updateTask();
      this.owner.applySpeed(this.scale);
   }
   
   public MoveToGoal(CreatureMob owner, double speed) {
      super(owner, speed);
      this.owner = owner;
   }
}
