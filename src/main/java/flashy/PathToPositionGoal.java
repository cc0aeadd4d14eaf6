/*
 * Moves a mob that has a rider toward a random nearby point, and now and then decides whether the
 * rider stays on. shouldExecute picks and stores the point, and startExecuting paths there. The
 * goal continues while a path exists and there is still a rider. updateTask either calls setFood
 * with the rider or throws the rider off.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class PathToPositionGoal extends Task2 {
   private double targetX;
   private double targetZ;
   public static boolean assertionsDisabled;
   private Flagged mob;
   private double targetY;
   private double speed;
   private static final long key = KeyDeriver.derive(0x7b56fc503614125eL ^ 0x8efe18c3850bbb8eL, 0x9ec863bce007cc87L ^ 0x5efe436294f92806L, MethodHandles.lookup().lookupClass())
      .derive(0xcf5f6785e554981bL ^ 0xcf5f7ea6fa8f7a01L);

   public PathToPositionGoal(Flagged mob, double speed) {
      this.mob = mob;
      this.speed = speed;
      this.setMutexBits(1);
   }

   @Override
   public boolean shouldExecute() {
      long derivedKey = key ^ (0x8137aa8140a625feL ^ 0x81378404ed532617L);
      if (this.mob.hasNearbyFood() || this.mob.rider == null) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }

      Vec32 destination = TargetFinder2.pickTarget(this.mob, 5, 4);
      if (destination == null) {
         return false;
      }

      // The point is kept in fields because startExecuting runs later and reads them.
      this.targetX = destination.x;
      this.targetY = destination.y;
      this.targetZ = destination.z;
      return true;
   }

   @Override
   public boolean canContinueExecuting() {
      long derivedKey = key ^ (0x45311855364dad9dL ^ 0x4531556802b7a63cL);
      if (this.mob.getNavigator().noPath()) {
         return false;
      }

      if (this.mob.rider == null) {
         return false;
      }

      if (assertionsDisabled) {
         throw null;
      }
      return true;
   }

   @Override
   public void startExecuting() {
      this.mob.getNavigator().tryMoveTo(this.targetX, this.targetY, this.targetZ, this.speed);
   }

   @Override
   public void updateTask() {
      long derivedKey = key ^ (0x5f921d802e2e13feL ^ 0x5f92493970d64b57L);
      boolean check = Flags.isCheckEnabled();
      // With the check enabled only a roll of 0 out of 0..49 goes on, a 1 in 50 chance per update.
      // The roll is then replaced by 1 for a Player2 rider and 0 for any other rider.
      int roll = this.mob.getRandom().nextInt(50);
      if (check) {
         if (roll != 0) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         Entity current = this.mob.rider;
         if (assertionsDisabled) {
            throw null;
         }

         roll = current instanceof Player2 ? 1 : 0;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // without the check a non-zero roll only reads the food values
      if (roll != 0) {
         int maxFood = this.mob.getMaxFood();
         int foodCount = this.mob.getFoodCount();
         if (check) {
            if (foodCount > 0) {
               if (assertionsDisabled) {
                  throw null;
               }

               // chance lies in 0..foodCount-1, so with foodCount 100 and maxFood 30 the rider is
               // kept 30 times in 100; when foodCount is at most maxFood, the rider is always
               // kept.
               int chance = this.mob.getRandom().nextInt(foodCount);
               if (assertionsDisabled) {
                  throw null;
               }

               if (chance < maxFood) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // A success calls setFood with the rider, sends state 7 and returns before the
                  // dismount below.
                  this.mob.setFood((Player2)this.mob.rider);
                  this.mob.world.setEntityState(this.mob, (byte)7);
                  return;
               }
            }

            this.mob.setFoodTimer(5);
         }
      }

      // Every other path ends here: the rider is unmounted and rider is cleared, so
      // canContinueExecuting fails next time, and state 6 is sent.
      Entity rider = this.mob.rider;
      rider.mountEntity((Entity)null);
      this.mob.rider = null;
      this.mob.resetState();
      this.mob.world.setEntityState(this.mob, (byte)6);
   }
}
