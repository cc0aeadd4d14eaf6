/*
 * Makes an animal sit and watch a nearby player who is holding food it wants. shouldExecute picks
 * the nearest player within maxRange and stores it in target, which updateTask,
 * canContinueExecuting and resetTask then read, so it must succeed before the others run.
 * startExecuting seats the entity and draws a random cooldown, updateTask counts it down while
 * turning the head, and resetTask stands the entity up and clears target.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FollowGoal extends Task2 {
   private static final long hashKey = CachedNode.combine(0x897b00bc76767245L ^ 0xba55463123d7bdbfL,0xc339523d7deaf0c0L ^ 0x200136fa7b8d650dL,MethodHandles.lookup().lookupClass()).findNext(0x469ac3d869910fa9L ^ 0x469acd6d7a2ac061L);
   private EntityAnimal entity;
   private World world;
   private float maxRange;
   private int cooldown;
   private Player2 target;


   /**
    * Returns false for an empty hand. Wheat is accepted on its own only while the animal is not in
    * love; every other item, and wheat during love, is left to isBreedingItem.
    */
   private boolean isTargetValid(Player2 player) {
      long key = hashKey ^ (0x59fb8ff99e155de1L ^ 0x59fb82d27e3b868bL);
      ItemStack2 stack = player.inventory.getCurrentItem();
      if(stack == null) {
         return false;
      } else if(!this.entity.isInLove() && stack.getItem() == Items.wheat) {
         return true;
      } else {
         return this.entity.isBreedingItem(stack);
      }
   }

   public boolean canContinueExecuting() {
      long key = hashKey ^ (0xe95c02d86d7af99aL ^ 0xe95c2cfe418f7adaL);
      boolean flag = Flags.isFlagSet();
      boolean alive = this.target.isAlive();
      if(!flag) {
         return alive;
      }

      if(!alive) {
         return false;
      }

      double distance = this.entity.getDistanceSq((Entity)this.target);
      // Compares squared lengths, so no square root is taken: with maxRange 8 the limit is 64, and
      // a player at squared distance 70 ends the task.
      double range = (double)(this.maxRange * this.maxRange);
      if(distance > range) {
         return false;
      }

      // Once updateTask has counted the cooldown down to zero, the task stops even if the player
      // still qualifies.
      if(this.cooldown <= 0) {
         return false;
      }

      return this.isTargetValid(this.target);
   }

   public boolean shouldExecute() {
      long key = hashKey ^ (0x82a894d0a5a3d41bL ^ 0x82a8d94e10595f13L);
      this.target = this.world.getNearestPlayer((Entity)this.entity, (double)this.maxRange);
      if(this.target == null) {
         return false;
      } else if(!this.isTargetValid(this.target)) {
         return false;
      } else {
         return true;
      }
   }

   public void updateTask() {
      // Aims at the player's eyes rather than their feet by adding getEyeHeight to posY.
      this.entity.getLookHelper().setTargetPos(this.target.posX, this.target.posY + (double)this.target.getEyeHeight(), this.target.posZ, 10.0F, (float)this.entity.getXpValue());
      this.cooldown -= (int)((long)-725914691 ^ -725914692L);
   }

   public void resetTask() {
      this.entity.setSitting(false);
      this.target = null;
   }

   public void startExecuting() {
      this.entity.setSitting(true);
      // A fixed base plus a random extra, so each watch lasts a different number of ticks.
      this.cooldown = (int)((long)-914664836 ^ -914664876L) + this.entity.getRandom().nextInt((int)((long)-1070284595 ^ -1070284571L));
   }

   public FollowGoal(EntityAnimal entity, float maxRange) {
      this.entity = entity;
      this.world = entity.world;
      this.maxRange = maxRange;
      this.setMutexBits((int)((long)667963199 ^ 667963197L));
   }
}
