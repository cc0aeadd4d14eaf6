/*
 * The node keeps its own origin fields and overrides the getters, so the Vector32 base is not used
 * for coordinate reads. A step of one goes through the neighbour cache while depth is positive.
 * Each cached neighbour is a node one level shallower, so chains of single steps are cached that
 * many levels deep before stepping falls back to the base class. setOrigin only flags the node;
 * existing neighbours are moved on the next single step.
 */
package flashy;

/**
 * Integer position that caches one neighbouring node per direction. The neighbours
 * are moved along lazily the next time they are requested after the origin changed.
 */
public class OctreeNode extends Vector32 {
   /**
    * One slot per Direction2 constant, created on the first cached step; refreshChildren walks the
    * first six slots.
    */
   private OctreeNode[] children;
   /**
    * Levels of neighbour caching left; at zero or below, stepBy caches nothing.
    */
   private int depth;
   private int originY;
   private int originZ;
   private int originX;
   /**
    * Set by setOrigin and cleared by refreshChildren; it tells stepBy that cached neighbours still
    * surround the old origin.
    */
   private boolean dirty;

   /**
    * Each coordinate is floored, so (1.5, -0.5, 2.0) becomes (1, -1, 2), and the node gets depth
    * 0, so it caches no neighbours.
    */
   public OctreeNode(double originX, double originY, double originZ) {
      this(FastMath.floorDouble(originX), FastMath.floorDouble(originY), FastMath.floorDouble(originZ));
   }

   @Override
   public int getX() {
      return this.originX;
   }

   public void setOrigin(int originX, int originY, int originZ) {
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
      this.dirty = true;
   }

   @Override
   public int getY() {
      return this.originY;
   }

   public OctreeNode(int originX, int originY, int originZ) {
      this(originX, originY, originZ, 0);
   }

   @Override
   public Vector32 stepBy(Direction2 side) {
      boolean active = JvmOptimizer.isActive();
      if (active && this.depth <= 0) {
         return super.stepBy(side, 1);
      }

      if (active && this.children == null) {
         this.children = new OctreeNode[Direction2.values().length];
      }

      int index = this.dirty ? 1 : 0;
      if (active) {
         if (this.dirty) {
            this.refreshChildren();
         }

         index = side.getIndex();
      }

      OctreeNode existingChild = this.children[index];
      if (!active) {
         return existingChild;
      }

      // A missing neighbour is created at the origin plus the direction's offsets, with depth one
      // less. From (5, 64, 5) at depth 3 with offsets (0, 1, 0), it is (5, 65, 5) at depth 2.
      if (existingChild == null) {
         int newOriginX = this.originX + side.getOffsetX();
         int newOriginY = this.originY + side.getOffsetY();
         int newOriginZ = this.originZ + side.getOffsetZ();
         existingChild = new OctreeNode(newOriginX, newOriginY, newOriginZ, this.depth - 1);
         this.children[index] = existingChild;
      }

      return existingChild;
   }

   /**
    * Each axis is sorted so the iterator can count upward: start (3, 0, -1) and end (1, 2, 4)
    * become (1, 0, -1) and (3, 2, 4).
    */
   public static Iterable iterateBetween(Vector32 start, Vector32 end) {
      Vector32 start2 = new Vector32(Math.min(start.getX(), end.getX()), Math.min(start.getY(), end.getY()), Math.min(start.getZ(), end.getZ()));
      Vector32 end2 = new Vector32(Math.max(start.getX(), end.getX()), Math.max(start.getY(), end.getY()), Math.max(start.getZ(), end.getZ()));
      return new OctreeNode$1(start2, end2);
   }

   @Override
   public Vector32 stepBy(Direction2 direction, int step) {
      // Only unit steps use the neighbour cache; any other distance is passed to the base class.
      return step == 1 ? this.stepBy(direction) : super.stepBy(direction, step);
   }

   private void refreshChildren() {
      for (int i = 0; i < 6; ++i) {
         OctreeNode child = this.children[i];
         if (child != null) {
            Direction2 direction = Direction2.values()[i];
            // setOrigin also marks the child dirty, so its own neighbours are moved only when it
            // is next stepped from.
            child.setOrigin(this.originX + direction.getOffsetX(), this.originY + direction.getOffsetY(), this.originZ + direction.getOffsetZ());
         }
      }

      this.dirty = false;
   }

   public void setOriginRounded(double originX, double originY, double originZ) {
      this.setOrigin(FastMath.floorDouble(originX), FastMath.floorDouble(originY), FastMath.floorDouble(originZ));
   }

   @Override
   public int getZ() {
      return this.originZ;
   }

   /**
    * The base gets (0, 0, 0) because every coordinate getter reads this class's own fields.
    */
   public OctreeNode(int originX, int originY, int originZ, int maxDepth) {
      super(0, 0, 0);
      this.originX = originX;
      this.originY = originY;
      this.originZ = originZ;
      this.depth = maxDepth;
   }
}
