/*
 * Decides when a passive mob should stop in place next to its target player. shouldExecute checks
 * the owner's state, whether it has a target player and how far away that player is.
 * startExecuting then clears the owner's current path, and resetTask removes the target player.
 * All three methods act on the single owner given to the constructor.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ShelterTask extends Task2 {
   private PassiveMobEntity owner;
   // When set, the guarded paths throw a NullPointerException.
   public static boolean checkFlag;

   @Override
   public boolean shouldExecute() {
      boolean fullChecks = Flags.fullChecks();
      boolean blocked;
      // With full checks, the owner must be available, not blocked and ready, and its busy flag
      // then decides. Without them, the isAvailable() result itself is used as the blocked value,
      // so an available owner is refused.
      if (fullChecks) {
         if (!this.owner.isAvailable() || this.owner.isBlocked() || !this.owner.ready) {
            if (checkFlag) {
               throw null;
            }

            return false;
         }

         blocked = this.owner.busy;
         if (checkFlag) {
            throw null;
         }
      } else {
         blocked = this.owner.isAvailable();
      }

      if (blocked) {
         return false;
      }

      Player2 player = this.owner.getTargetPlayer();
      if (player == null) {
         if (checkFlag) {
            throw null;
         }

         return false;
      }

      double distance = this.owner.distanceSqToEntity((Entity)player);
      if (!fullChecks) {
         if (checkFlag) {
            throw null;
         }

         // Without full checks any distance other than exactly 16 passes.
         return distance != 16.0;
      }

      // Under full checks, a distanceSqToEntity result of 16.0 or less passes. The player's
      // allocator must then be a BlockAllocator.
      if (distance > 16.0) {
         if (checkFlag) {
            throw null;
         }

         return false;
      }

      return player.allocator instanceof BlockAllocator;
   }

   @Override
   public void startExecuting() {
      this.owner.getPathNavigator().clearPath();
   }

   @Override
   public void resetTask() {
      this.owner.setTargetPlayer((Player2)null);
   }

   public ShelterTask(PassiveMobEntity owner) {
      super();
      this.owner = owner;
      this.setMutexBits(5);
   }

   private static FlashyException unwrap(FlashyException exception) {
      return exception;
   }

   private static final long key = CachedNode.combine(
         0xaae70cee1d78fdddL ^ 0x48067fc21f753e0cL,
         0xd5123f2b2792ed80L ^ 0x773bbd650083bb4bL,
         MethodHandles.lookup().lookupClass()
      )
      .findNext(0x69a39de5d244b9e5L ^ 0x69a3e039a44ea3d2L);
}
