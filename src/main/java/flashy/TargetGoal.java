/*
 * Moves its owner toward a spot picked relative to a nearby entity. shouldExecute queries entities
 * of targetClass around the owner, takes the first as target, asks TargetFinder2 for a point and
 * plans a path there. That path is handed to the navigator in startExecuting, and updateTask
 * changes speed by distance to target. target and currentPath stay shared across these calls.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class TargetGoal extends Task2 {
   private static final long hashKey = CachedNode.combine(0x9e71d38a8c9e2070L ^ 0x1213072e97ec1a50L,0x6265fd2a46a6a6e5L ^ 0x3fa5df6a8ea249d1L,MethodHandles.lookup().lookupClass()).findNext(0x42a3faddf2ee7c83L ^ 0x42a393708ae9883eL);
   protected MovingEntity owner;
   private double reachDistance;
   private PathNavigator2 pathNavigator;
   private Predicate targetPredicate;
   /**
    * Holds this goal so its check can reach owner.canSee.
    */
   private final Predicate validTargetFilter = new TargetGoalPredicate(this);
   protected Entity target;
   private Class targetClass;
   private float searchSize;
   private double searchRange;
   private Path currentPath;


   public boolean canContinueExecuting() {
      long key = hashKey ^ (0x7d2b3bdd45df5adeL ^ 0x7d2b3756bfd0e1b2L);
      // Returns what noPath reports: true once the navigator has no path, false while one is still
      // being followed.
      if(!this.pathNavigator.noPath()) {
         return false;
      }

      return true;
   }

   public TargetGoal(MovingEntity owner, Class targetClass, float searchSize, double searchRange, double reachDistance) {
      // Predicates.alwaysTrue adds no extra filter beyond activeFilter and validTargetFilter.
      this(owner, targetClass, Predicates.alwaysTrue(), searchSize, searchRange, reachDistance);
   }

   public void startExecuting() {
      this.pathNavigator.setPath(this.currentPath, this.searchRange);
   }

   public void resetTask() {
      this.target = null;
   }

   public void updateTask() {
      long key = hashKey ^ (0xe174036a84d49ab7L ^ 0xe174166514d972d3L);
      // 49.0D is 7 squared: beyond 7 blocks of target the navigator gets searchRange as its speed,
      // within it reachDistance.
      if(!(this.owner.getDistanceSq(this.target) < 49.0D)) {
         this.owner.getNavigator().setSpeed(this.searchRange);
      } else {
         this.owner.getNavigator().setSpeed(this.reachDistance);
      }

   }

   public TargetGoal(MovingEntity owner, Class targetClass, Predicate targetPredicate, float searchSize, double searchRange, double reachDistance) {
      this.owner = owner;
      this.targetClass = targetClass;
      this.targetPredicate = targetPredicate;
      this.searchSize = searchSize;
      this.searchRange = searchRange;
      this.reachDistance = reachDistance;
      this.pathNavigator = owner.getNavigator();
      this.setMutexBits((int)((long)1567706285 ^ 1567706284L));
   }

   public boolean shouldExecute() {
      long key = hashKey ^ (0x6018eb6013eeaa5cL ^ 0x6018845370ee1978L);
      boolean flag = Flags.isFlagSet();
      // The owner's box is widened by searchSize sideways and 3.0 vertically, and an entity counts
      // only if all three predicates accept it.
      List entities = this.owner.world.getEntitiesWithinBoxMatching(this.targetClass, this.owner.getEntityBoundingBox().expand((double)this.searchSize, 3.0D, (double)this.searchSize), Predicates.and(new Predicate[]{Predicates2.activeFilter, this.validTargetFilter, this.targetPredicate}));
      if(flag) {
         if(entities.isEmpty()) {
            return false;
         }

         this.target = (Entity)entities.get(0);
      }

      // When the flag is unset, no new query result is used here; this.target and, below,
      // this.currentPath keep whatever an earlier call left.
      Vec32 point = TargetFinder2.computeTarget(this.owner, 16, 7, new Vec32(this.target.posX, this.target.posY, this.target.posZ));
      if(point == null) {
         return false;
      }

      if(flag) {
         // a point closer to the target than the owner is not a way out
         if(this.target.getDistanceSq(point.x, point.y, point.z) < this.target.getDistanceSq(this.owner)) {
            return false;
         }

         this.currentPath = this.pathNavigator.findPathTo(point.x, point.y, point.z);
         if(this.currentPath == null) {
            return false;
         }
      }

      // Succeeds only if the planned path actually ends at the chosen point, not merely somewhere
      // near it.
      return this.currentPath.isEndAt(point);
   }
}
