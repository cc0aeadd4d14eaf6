/*
 * Models a square region centred on an origin whose side length (value) can move over time toward
 * a target, and tells registered PlayerMoveListener objects about changes. start and animateTo set
 * value, target and the start and end times. When FlowFlags.lerpFlag() is set, getValue
 * interpolates between them and commits the target through start once the period has elapsed. The
 * four edge getters derive from the origin and getValue, clamped to the range -size..size, and
 * feed distanceToEdge, containsTile and the overlap tests. Each setter stores its field and then
 * notifies every listener on a copy of the list.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;

public class Tween {
   /**
    * Side length at startTime; while animating, getValue interpolates from here toward target, but
    * this field itself only changes in start and animateTo.
    */
   private double value;
   private double smoothing;
   private double scale;
   /**
    * Limit for the edges: left and top never go below -size, and right and bottom never go above
    * size.
    */
   private int size;
   private int rate;
   private int order;
   private double originX = 0.0;
   private double originY = 0.0;
   private double target = 6.0E7;
   private long startTime;
   /**
    * When endTime equals startTime, no timed change is running and getVelocity reports 0.
    */
   private long endTime;
   // class key derived once at load time; the per-method seeds built from it are never read
   private static final long key = KeyDeriver.forClass(0x989706366aabfd06L ^ 0xdf0bc38b738a9e45L, 0x42b35173d1082b9aL ^ 0x3c5aa4bf6ff34c17L, MethodHandles.lookup().lookupClass()).derive(0x9df1dd3a4af5d6edL ^ 0x9df1338f56f855caL);
   private final List listeners = Lists.newArrayList();

   /**
    * value is copied from target, so a new instance is STATIONARY until animateTo gives it a
    * different target.
    */
   public Tween() {
      this.value = this.target;
      this.size = 29999984;
      this.smoothing = 0.2;
      this.scale = 5.0;
      this.rate = 15;
      this.order = 5;
   }

   public void start(double value) {
      long seed = key ^ (0xcc03880cc2f5e288L ^ 0xcc03eddcd28439aaL);
      // The initial flag decides whether the loop starts by testing hasNext or by notifying. With
      // checkNext true, each listener gets one onRotate before the loop returns on the exhausted
      // copy.
      boolean checkNext = !FlowFlags.notifyFlag();
      this.value = value;
      this.target = value;
      long now = System.currentTimeMillis();
      this.startTime = now;
      this.endTime = now;
      Iterator iterator = this.getListeners().iterator();

      // alternates between looking for the next listener and notifying it
      while(true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return;
            }

            checkNext = false;
         } else {
            ((PlayerMoveListener)iterator.next()).onRotate(this, value);
            checkNext = true;
         }
      }
   }

   public void animateTo(double from, double to, long duration) {
      long seed = key ^ (0x6274c10d31981276L ^ 0x6274f34fc6b7a28aL);
      boolean checkNext = !FlowFlags.notifyFlag();
      this.value = from;
      this.target = to;
      long now = System.currentTimeMillis();
      this.startTime = now;
      // Duration is in milliseconds. For example, animating from 100 to 50 over 2000 ms gives a
      // getVelocity of 50 / 2000 = 0.025 per ms.
      this.endTime = this.startTime + duration;
      Iterator iterator = this.getListeners().iterator();

      // alternates between looking for the next listener and notifying it
      while(true) {
         if (checkNext) {
            if (!iterator.hasNext()) {
               return;
            }

            checkNext = false;
         } else {
            ((PlayerMoveListener)iterator.next()).onTimedUpdate(this, from, to, duration);
            checkNext = true;
         }
      }
   }

   public double getVelocity() {
      long seed = key ^ (0xb165ac2e6238c507L ^ 0xb165bda0f5d89589L);
      // The equality check avoids dividing by zero after start, which sets both times to now.
      return this.endTime == this.startTime ? 0.0 : Math.abs(this.value - this.target) / (double)(this.endTime - this.startTime);
   }

   public long getRemainingTime() {
      long seed = key ^ (0x8996e852533ae5beL ^ 0x8996b6064a6e987fL);
      // This can go negative once endTime has passed, because the direction stays non-stationary
      // until getValue commits the target.
      return this.getDirection() == Direction.STATIONARY ? 0L : this.endTime - System.currentTimeMillis();
   }

   public double getValue() {
      long seed = key ^ (0x2f20c1160ea956daL ^ 0x2f208023b12c8814L);
      boolean lerp = FlowFlags.lerpFlag();
      if (lerp && this.getDirection() != Direction.STATIONARY) {
         // fraction of the animation period that has elapsed
         double progress = (float)(System.currentTimeMillis() - this.startTime) / (this.endTime - this.startTime);
         if (progress < 1.0) {
            return this.value + (this.target - this.value) * progress;
         }

         // Past the end, start makes target the steady value and fires onRotate, so the line below
         // returns target and later calls skip interpolation.
         this.start(this.target);
      }

      return this.value;
   }

   public double getTarget() {
      return this.target;
   }

   public double getScale() {
      return this.scale;
   }

   public void setOrigin(double x, double y) {
      this.originX = x;
      this.originY = y;
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PlayerMoveListener listener = (PlayerMoveListener)iterator.next();
         listener.onMove(this, x, y);
      }
   }

   public void setSize(int size) {
      this.size = size;
   }

   public int getSize() {
      return this.size;
   }

   public void setSmoothing(double smoothing) {
      this.smoothing = smoothing;
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PlayerMoveListener listener = (PlayerMoveListener)iterator.next();
         listener.onWeight(this, smoothing);
      }
   }

   public double getSmoothing() {
      return this.smoothing;
   }

   public void setScale(double scale) {
      this.scale = scale;
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PlayerMoveListener listener = (PlayerMoveListener)iterator.next();
         listener.onScale(this, scale);
      }
   }

   public void setRate(int rate) {
      this.rate = rate;
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PlayerMoveListener listener = (PlayerMoveListener)iterator.next();
         listener.onCount(this, rate);
      }
   }

   public int getRate() {
      return this.rate;
   }

   public void setOrder(int order) {
      this.order = order;
      Iterator iterator = this.getListeners().iterator();

      while(iterator.hasNext()) {
         PlayerMoveListener listener = (PlayerMoveListener)iterator.next();
         listener.onLevel(this, order);
      }
   }

   public int getOrder() {
      return this.order;
   }

   /**
    * Gives the smallest distance to any edge, positive inside and negative outside. With origin
    * (0,0), value 10, x 3 and z 0, the distances are 8, 2, 5 and 5, so it returns 2.
    */
   public double distanceToEdge(double x, double z) {
      double toTop = z - this.getTop();
      double toBottom = this.getBottom() - z;
      return Math.min(Math.min(Math.min(x - this.getLeft(), this.getRight() - x), toTop), toBottom);
   }

   /**
    * Entity Z is compared against the top and bottom edges, which are derived from originY.
    */
   public double distanceTo(Entity entity) {
      return this.distanceToEdge(entity.posX, entity.posZ);
   }

   public double getOriginX() {
      return this.originX;
   }

   public double getOriginY() {
      return this.originY;
   }

   public double getTop() {
      long seed = key ^ (0xb4c83d689fbe7f71L ^ 0xb4c81b2614e25940L);
      // For example, origin Y 0 and value 60 give a top edge of -30; the check below keeps it from
      // going under -size.
      double edge = this.getOriginY() - this.getValue() / 2.0;
      if (edge < (double)(-this.size)) {
         edge = (double)(-this.size);
      }

      return edge;
   }

   public double getLeft() {
      long seed = key ^ (0x1afbe19b956bc09cL ^ 0x1afbf66beefe983dL);
      double edge = this.getOriginX() - this.getValue() / 2.0;
      if (edge < (double)(-this.size)) {
         edge = (double)(-this.size);
      }

      return edge;
   }

   public double getBottom() {
      long seed = key ^ (0x1a2db14bfa092da7L ^ 0x1a2d9cade4d53a2bL);
      // The bottom and right edges are capped at +size, mirroring the floor that the top and left
      // edges apply.
      double edge = this.getOriginY() + this.getValue() / 2.0;
      if (edge > (double)this.size) {
         edge = (double)this.size;
      }

      return edge;
   }

   public double getRight() {
      long seed = key ^ (0x343fedd6c93bb75dL ^ 0x343fd88d48e0c1a0L);
      double edge = this.getOriginX() + this.getValue() / 2.0;
      if (edge > (double)this.size) {
         edge = (double)this.size;
      }

      return edge;
   }

   public Direction getDirection() {
      long seed = key ^ (0x85ffcee71892b2a0L ^ 0x85ffc6c71f9ce9b1L);
      // Compares target with the stored start value, not the interpolated one, so the result does
      // not change partway through an animation.
      if (this.target < this.value) {
         return Direction.SHRINKING;
      } else {
         return this.target > this.value ? Direction.GROWING : Direction.STATIONARY;
      }
   }

   public boolean containsTile(Vector32 pos) {
      long seed = key ^ (0x7745d8af0249cc57L ^ 0x7745a0fe96465a95L);
      // A tile covers x to x + 1, so it counts if any part lies strictly inside. With the left
      // edge at 0, tile -1 has x + 1 = 0, which is not greater than 0, so it is excluded.
      if (pos.getX() + 1 > this.getLeft() && pos.getX() < this.getRight()) {
         return pos.getZ() + 1 > this.getTop() && pos.getZ() < this.getBottom();
      } else {
         return false;
      }
   }

   public boolean overlapsBounds(BoundingBox3 bounds) {
      long seed = key ^ (0x32694082e626fb0aL ^ 0x3269011ae3d757c9L);
      // The comparisons are strict, so a box that only touches an edge from outside does not
      // overlap.
      if (bounds.maxX > this.getLeft() && bounds.minX < this.getRight()) {
         return bounds.maxZ > this.getTop() && bounds.minZ < this.getBottom();
      } else {
         return false;
      }
   }

   public boolean overlapsRect(TextCipher rect) {
      long seed = key ^ (0x7d540f9a7561c21dL ^ 0x7d542f1ae07361a0L);
      // The rect's X extent runs from getScaledX to getBlockXEnd, and its Z extent from getScaledZ
      // to getBlockZEnd.
      if (rect.getBlockXEnd() > this.getLeft() && rect.getScaledX() < this.getRight()) {
         return rect.getBlockZEnd() > this.getTop() && rect.getScaledZ() < this.getBottom();
      } else {
         return false;
      }
   }

   public void addListener(PlayerMoveListener listener) {
      // There is no duplicate check, so a listener added twice is notified twice per change.
      this.listeners.add(listener);
   }

   protected List getListeners() {
      // Notification loops iterate over this copy, so a listener that calls addListener during a
      // callback does not alter the iteration in progress.
      return Lists.newArrayList(this.listeners);
   }
}
