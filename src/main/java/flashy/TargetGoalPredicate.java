/*
 * Decides which entities a TargetGoal may pick. It accepts only living entities, and when the flag
 * is unset the goal's owner must also be able to see them.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class TargetGoalPredicate implements Predicate {
   private static final long lookupKey = CachedNode.combine(0xdd2f8ac35cedacd3L ^ 0x5b0e9c672999926bL,0x9b38e8353590f62aL ^ 0xee35fe263c5d5873L,MethodHandles.lookup().lookupClass()).findNext(0xed0c93a5fe183434L ^ 0xed0cdc948dc997f3L);
   final TargetGoal owner;


   TargetGoalPredicate(TargetGoal owner) {
      this.owner = owner;
   }

   public boolean apply(Object entity) {
      // Casts without checking, so a non-Entity argument throws ClassCastException.
      return this.isValidTarget((Entity)entity);
   }

   public boolean isValidTarget(Entity entity) {
      long key = lookupKey ^ (0xd96fdf230a803a34L ^ 0xd96fd7f26b0f7966L);
      boolean flag = Flags.isFlagSetAlt();
      boolean alive = entity.isAlive();
      if(flag) {
         return alive;
      }

      if(!alive) {
         return false;
      }

      return this.owner.owner.canSee(entity);
   }
}
