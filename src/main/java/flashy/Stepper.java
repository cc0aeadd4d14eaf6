/*
 * Tracks a point anchored at one block with a facing, plus an origin two steps along that facing,
 * an adjustable delay, a tick counter and an active flag. Callers advance the counter with tick
 * and clear it with reset. The distance and alignment queries measure positions against the anchor
 * or the origin.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Stepper {
   private int ticks;
   private final Vector32 anchor;
   private boolean active;
   private int delay;
   private final Vector32 origin;
   private final Direction2 facing;
   private static final long decryptKey = CachedNode.combine(0x9f1e866e6b46973dL, 0xa242c77c5a6667e7L, MethodHandles.lookup().lookupClass()).findNext(0xc1dd6629034L);

   public Stepper(Vector32 anchor, Direction2 facing, int delay) {
      this.anchor = anchor;
      this.facing = facing;
      // Computed once here, so the origin stays fixed even if the delay changes later.
      this.origin = anchor.stepBy(facing, 2);
      this.delay = delay;
   }

   public Stepper(Vector32 anchor, int dx, int dz, int delay) {
      this(anchor, facingFor(dx, dz), delay);
   }

   // the x offset decides first, the z offset only when x is zero
   private static Direction2 facingFor(int dx, int dz) {
      if (dx < 0) {
         return Direction2.WEST;
      }
      if (dx > 0) {
         return Direction2.EAST;
      }
      if (dz < 0) {
         return Direction2.NORTH;
      }
      // Also reached when both offsets are zero, so (0, 0) gives SOUTH.
      return Direction2.SOUTH;
   }

   public Vector32 getAnchor() {
      return this.anchor;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setDelay(int delay) {
      this.delay = delay;
   }

   public Vector32 getOrigin() {
      return this.origin;
   }

   public int getDelay() {
      return this.delay;
   }

   public int getWidth() {
      // Twice the facing's z offset, so it is zero for a facing along x. getDepth mirrors this
      // with the x offset.
      return this.facing.getOffsetZ() * 2;
   }

   public int getDepth() {
      return this.facing.getOffsetX() * 2;
   }

   public int getTicks() {
      return this.ticks;
   }

   public void reset() {
      // Sets the counter back to zero.
      this.ticks = (int)((long)-670022346 ^ (long)-670022346);
   }

   public void tick() {
      // Adds one per call.
      this.ticks += (int)((long)1835097451 ^ 1835097450);
   }

   public boolean isFinished() {
      return this.active;
   }

   public int indexOf(int x, int y, int z) {
      // Measures from the anchor, not the origin, and narrows the result to int.
      return (int)this.anchor.distanceSqTo(x, y, z);
   }

   // true when pos lies on the side the facing points to
   public boolean isAligned(Vector32 pos) {
      int dx = pos.getX() - this.anchor.getX();
      int dz = pos.getZ() - this.anchor.getZ();
      // Dot product of the offset with the facing. A result of zero counts, so the anchor itself
      // and positions directly to the side are aligned. Example: with facing offsets (1, 0), a pos
      // one block lower in x gives -1, so the result is false.
      return dx * this.facing.getOffsetX() + dz * this.facing.getOffsetZ() >= 0;
   }

   public int distanceTo(Vector32 pos) {
      // Measured from the origin, while distanceFrom measures from the anchor.
      return (int)this.origin.distanceSq(pos);
   }

   public int distanceFrom(Vector32 pos) {
      return (int)pos.distanceSq(this.getAnchor());
   }
}
