/*
 * A task for a PassiveMobEntity owner that picks a nearby MobEntity with a positive hurt time,
 * turns to look at it, and walks to it once that hurt time equals a random cooldown. shouldExecute
 * chooses the target, and startExecuting draws the cooldown and clears the target's path.
 * updateTask repeats while canContinueExecuting sees the target's hurt time above zero. resetTask
 * drops the target and stops the owner's navigation, so a later start needs a fresh search.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class ChaseEntityGoal extends Task2 {
   private int cooldown;
   private MobEntity target;
   private PassiveMobEntity owner;
   private static final long stringKey = CachedNode.combine(0x91d4d8d3d623346bL ^ 0xdddfbc21bb6d7e49L, 0x7bc7bf5c83536700L ^ 0x57dd0eee96f48488L, MethodHandles.lookup().lookupClass()).findNext(0x78eb4b71dc38569dL ^ 0x78eb8efce86d7520L);
   private boolean arrived;
   public static boolean assertionsDisabled;

   @Override
   public boolean shouldExecute() {
      long key = stringKey ^ (0xdba7b55513af2343L ^ 0xdba7cf8ed4996785L);
      // The path depends on Flags.isFlagSet(); the comments below trace the path with the flag
      // unset, where both the age check and the daytime check apply.
      boolean flag = Flags.isFlagSet();

      try {
         int result = this.owner.getAge();
         World world;
         if(!flag) {
            // A non-negative age ends the check with false, so only owners with a negative age go
            // on.
            if(result >= 0) {
               if(assertionsDisabled) {
                  throw null;
               }

               return (int)((long)1810343973 ^ 1810343973) != 0;
            }

            world = this.owner.worldObj;
            result = world.isDaytime()?1:0;
            if(assertionsDisabled) {
               throw null;
            }
         }

         // result now holds isDaytime, so the goal does not start during the day.
         if(result == 0) {
            return (int)((long)-1788735239 ^ -1788735239) != 0;
         }

         world = this.owner.worldObj;
         // Collects MobEntity instances inside the owner's bounding box expanded by 6, 2 and 6 on
         // x, y and z.
         List list = world.getEntitiesWithinBox(MobEntity.class, this.owner.getBoundingBox().expand(6.0D, 2.0D, 6.0D));
         if(!flag && list.isEmpty()) {
            if(assertionsDisabled) {
               throw null;
            }

            return (int)((long)1001615933 ^ 1001615933) != 0;
         }

         Iterator iterator = list.iterator();
         // with the flag set the first element is read before hasNext() is checked
         boolean skipCheck = flag;

         // The first mob in the list with a positive hurt time becomes the target, and with the
         // flag unset the method returns true.
         while(skipCheck || iterator.hasNext()) {
            skipCheck = false;
            MobEntity entity = (MobEntity)iterator.next();
            if(entity.getHurtTime() > 0) {
               this.target = entity;
               if(flag) {
                  return (int)((long)1047504515 ^ 1047504515) != 0;
               }

               return (int)((long)258353266 ^ 258353267) != 0;
            }
         }

         if(assertionsDisabled) {
            throw null;
         }

         // No nearby mob is hurt, yet a target kept from an earlier call that resetTask has not
         // cleared still lets the goal start.
         if(this.target != null) {
            return (int)((long)258353266 ^ 258353267) != 0;
         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }

      return (int)((long)1047504515 ^ 1047504515) != 0;
   }

   @Override
   public void resetTask() {
      // Nulling the target stops a later shouldExecute from starting again on an old target when
      // no nearby mob is hurt.
      this.target = null;
      this.owner.getNavigator().clearPath();
   }

   @Override
   public boolean canContinueExecuting() {
      long key = stringKey ^ (0xd3d53027a069c918L ^ 0xd3d52944fe508596L);
      // The goal continues only while the target's hurt time stays positive; target must be
      // non-null here.
      return this.target.getHurtTime() > 0?(int)((long)693552035 ^ 693552034) != 0:(int)((long)625088192 ^ 625088192) != 0;
   }

   private static FlashyException rethrow(FlashyException exception) {
      return exception;
   }

   public ChaseEntityGoal(PassiveMobEntity owner) {
      this.owner = owner;
      this.setMutexBits(((int)((long)1813324533 ^ 1813324534)));
   }

   @Override
   public void startExecuting() {
      // The cooldown is a random value from zero up to a fixed bound; updateTask compares it with
      // the target's hurt time to decide when to start walking.
      this.cooldown = this.owner.getRandom().nextInt((int)((long)-1195640422 ^ -1195640614));
      this.arrived = (int)((long)513516072 ^ 513516072) != 0;
      // This clears the target's own path, not the owner's.
      this.target.getNavigator().clearPath();
   }

   @Override
   public void updateTask() {
      long key = stringKey ^ (0xb90b54e37ed513abL ^ 0xb90b54044aee0c2dL);

      try {
         this.owner.getLookHelper().setTarget(this.target, 30.0F, 30.0F);
         // Navigation starts only on an update where the target's hurt time equals the cooldown;
         // if it never takes that value, the owner only keeps looking at the target.
         if(this.target.getHurtTime() == this.cooldown) {
            this.owner.getNavigator().navigateTo(this.target, 0.5D);
            this.arrived = (int)((long)375278932 ^ 375278933) != 0;
            if(assertionsDisabled) {
               throw null;
            }
         }

         if(this.arrived) {
            // A squared distance under 4.0 means the owner is within 2 blocks. There the target's
            // aggressive flag is set to false and the owner's path is cleared, and this repeats on
            // each later update because arrived stays true.
            if(this.owner.getDistanceSq(this.target) < 4.0D) {
               if(assertionsDisabled) {
                  throw null;
               }

               this.target.setAggressive((int)((long)-1082594994 ^ -1082594994) != 0);
               this.owner.getNavigator().clearPath();
               if(assertionsDisabled) {
                  throw null;
               }
            }

         }
      } catch (FlashyException e) {
         throw rethrow(e);
      }
   }
}
