package flashy;

public abstract class Task2 {
   private int mutexBits;


   public boolean canContinueExecuting() {
      return this.shouldExecute();
   }

   public void startExecuting() {
   }

   public int getMutexBits() {
      return this.mutexBits;
   }

   public void setMutexBits(int mutexBits) {
      this.mutexBits = mutexBits;
   }

   public boolean isInterruptible() {
      return true;
   }

   public void resetTask() {
   }

   public void updateTask() {
   }

   public abstract boolean shouldExecute();
}
