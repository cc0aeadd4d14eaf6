/*
 * Turns an entity's body yaw toward its head yaw on each update. When the entity moves
 * horizontally, body yaw takes the facing yaw and head yaw is held within 75 degrees of it. When
 * the entity is still, body yaw is kept within a limit of head yaw, and that limit shrinks once
 * the head stays steady. lastValue and framesSinceMove persist between calls, so the counter
 * measures consecutive update calls.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SmoothScroller {
   private Entity2 state;
   private float lastValue;
   private static final long key = KeyDeriver.forClass(0x9fbf4f05c1a31271L ^ 0x81b08ac04b663eb9L,
      0x2e2e96667cb10807L ^ 0x3277149927b3584bL, MethodHandles.lookup().lookupClass())
      .derive(0xb7d10bb55b269acfL ^ 0xb7d1a799d21f5a93L);
   private int framesSinceMove;

   public SmoothScroller(Entity2 entity) {
      this.state = entity;
   }

   public void update() {
      long l = key ^ (0xc093827487016d3fL ^ 0xc093bd1875447a33L);
      boolean skipTracking = Flags.shouldSkipTracking();
      // Only horizontal displacement counts; vertical motion is ignored, and the squared distance
      // avoids a square root.
      double dx = this.state.x - this.state.lastX;
      double dz = this.state.z - this.state.lastZ;

      // Moving: the body follows the facing yaw directly.
      if (!skipTracking && dx * dx + dz * dz > 2.500000277905201E-7D) {
         this.state.bodyYaw = this.state.yaw;
         this.state.headYaw = this.stepToward(this.state.bodyYaw, this.state.headYaw, 75.0F);
         this.lastValue = this.state.headYaw;
         this.framesSinceMove = (int)((long)-365869222 ^ -365869222);
         return;
      }

      float limit = 75.0F;
      if (!skipTracking) {
         // A head turn of more than 15 degrees from the remembered yaw restarts the steady count
         // and becomes the new reference.
         if (Math.abs(this.state.headYaw - this.lastValue) > 15.0F) {
            this.framesSinceMove = (int)((long)-88043655 ^ -88043655);
            this.lastValue = this.state.headYaw;
         } else {
            this.framesSinceMove += (int)((long)1726483990 ^ 1726483991);
            // After a while without head movement the allowed offset shrinks to zero.
            if (this.framesSinceMove > (int)((long)1230426664 ^ 1230426658)) {
               // Past the threshold, each further update lowers the limit by 7.5 degrees, a tenth
               // of 75, and Math.max stops it at zero.
               limit = Math.max(
                  1.0F - (this.framesSinceMove - (int)((long)1958171446 ^ 1958171452)) / 10.0F, 0.0F
               ) * 75.0F;
            }
         }
      }

      // With a limit of zero, body yaw becomes head yaw; when skipTracking is true, the limit
      // stays at 75.
      this.state.bodyYaw = this.stepToward(this.state.headYaw, this.state.bodyYaw, limit);
   }

   // Returns value moved to within maxOffset degrees of anchor.
   private float stepToward(float anchor, float value, float maxOffset) {
      long l = key ^ (0xc2eb4d7ef23478fbL ^ 0xc2eb4b4493c2a063L);
      // Example: with a wrapped offset of -90 and maxOffset 75, offset clamps to -75 and the
      // method returns anchor + 75.
      float offset = FastMath.wrapDegrees(anchor - value);
      if (offset < -maxOffset) {
         offset = -maxOffset;
      }

      if (offset >= maxOffset) {
         offset = maxOffset;
      }

      return anchor - offset;
   }
}
