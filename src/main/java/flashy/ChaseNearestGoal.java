/*
 * Drives a passive mob that, while young and on a rare roll, looks for the closest other young,
 * non-angry mob nearby and chases it, or else wanders to random points. shouldExecute picks the
 * target and stores it in target. startExecuting makes the mob angry when there is a target and
 * starts a 1000-update countdown. updateTask spends that countdown following the target or
 * wandering, and resetTask clears both the angry flag and the target.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class ChaseNearestGoal extends Task2 {
   
   private static final long key = KeyDeriver.derive(0x299119058481257eL ^ 0x6e46fcd54f492567L, 0x6618e3f8aa854de7L ^ 0xb94a1657e8f62888L, MethodHandles.lookup().lookupClass()).derive(0x6c82492e9bc7869aL ^ 0x6c82f00693db136eL);

   private PassiveMobEntity mob;
   /**
    * Chosen by shouldExecute and kept until resetTask; while it is non-null, updateTask follows it
    * instead of wandering.
    */
   private Entity2 target;
   public static boolean assertionsDisabled;
   private double speed;
   /**
    * Updates left in the current run; startExecuting sets it to 1000 and each updateTask takes
    * one, so canContinueExecuting fails after the 1000th update.
    */
   private int cooldown;

   public ChaseNearestGoal(PassiveMobEntity mob, double speed) {
      this.mob = mob;
      this.speed = speed;
      // Uses mutex bits 1, the same value PathToPositionGoal passes.
      this.setMutexBits(1);
   }

   @Override
   public boolean shouldExecute() {
      long derivedKey = key ^ (0x123f3e31ecd28e64L ^ 0x123f5106765d5ab7L);
      boolean check = Flags.isCheckEnabled();
      // holds the age, and with the check enabled a random roll
      int value = this.mob.getAge();
      if (check) {
         if (value >= 0) {
            if (assertionsDisabled) {
               throw null;
            }
            return false;
         }

         // Only a mob with negative age gets here, and it goes on only when this roll over 0..399
         // comes out 0, a 1 in 400 chance.
         value = this.mob.getRandom().nextInt(400);
         if (assertionsDisabled) {
            throw null;
         }
      }

      if (value != 0) {
         return false;
      }

      // Candidates come from the mob's bounding box grown by 6, 3 and 6 along x, y and z.
      List list = this.mob.world.getEntitiesOfClass(PassiveMobEntity.class, this.mob.getBoundingBox().expand(6.0, 3.0, 6.0));
      double closest = Double.MAX_VALUE;
      Iterator iterator = list.iterator();

      while (iterator.hasNext()) {
         // without the check the iterator is never advanced
         if (!check) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         PassiveMobEntity other = (PassiveMobEntity)iterator.next();
         if (other == this.mob) {
            continue;
         }

         if (other.isAngry()) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (other.getAge() >= 0) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         double distance = other.distanceTo(this.mob);
         // With <= the later of equally distant candidates wins: two candidates both at 2.5 leave
         // target on the second one.
         if (!(distance <= closest)) {
            continue;
         }

         if (assertionsDisabled) {
            throw null;
         }

         closest = distance;
         this.target = other;
      }

      if (check) {
         if (assertionsDisabled) {
            throw null;
         }

         if (this.target != null) {
            return true;
         }
      }

      // With no partner found, the goal can still start as a plain wander when pickTarget with 16
      // and 3 returns a point.
      Vec32 destination = TargetFinder2.pickTarget(this.mob, 16, 3);
      return destination != null;
   }

   @Override
   public boolean canContinueExecuting() {
      long derivedKey = key ^ (0xf7cb1d81aec0c70cL ^ 0xf7cb110ead401b97L);
      return this.cooldown > 0;
   }

   @Override
   public void startExecuting() {
      long derivedKey = key ^ (0x27de2fe188d8c5bdL ^ 0x27de43e332fb6e64L);
      if (this.target != null) {
         this.mob.setAngry(true);
         if (assertionsDisabled) {
            throw null;
         }
      }

      this.cooldown = 1000;
   }

   @Override
   public void resetTask() {
      this.mob.setAngry(false);
      this.target = null;
   }

   @Override
   public void updateTask() {
      long derivedKey = key ^ (0x49cc9e3969e4c776L ^ 0x49cc8b32006648e5L);
      this.cooldown -= 1;
      if (this.target != null) {
         // Within 4 of the target the mob issues no new path; farther away it re-paths to the
         // target on every update.
         if (!(this.mob.distanceTo(this.target) > 4.0)) {
            return;
         }

         if (assertionsDisabled) {
            throw null;
         }

         this.mob.getNavigator().navigateTo(this.target, this.speed);
         if (assertionsDisabled) {
            throw null;
         }
         return;
      }

      // Without a target, a new random point is chosen only after the current path has ended, so
      // an ongoing wander is not replaced.
      if (this.mob.getNavigator().noPath()) {
         Vec32 destination = TargetFinder2.pickTarget(this.mob, 16, 3);
         if (destination == null) {
            return;
         }

         this.mob.getNavigator().tryMoveTo(destination.x, destination.y, destination.z, this.speed);
      }
   }
}
