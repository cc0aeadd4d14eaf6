/*
 * Adds up elapsed nanoseconds over start and stop pairs, with startNanos of 0 marking a stopped
 * timer. FrameTimeOverlay copies accumulatedNanos into its sample arrays once per frame, then
 * clears both fields.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class SectionTimer {
   public long accumulatedNanos;
   public long startNanos;
   private static final long key = KeyDeriver.create(
      0xbe9a9f9f69fa9545L ^ 0xe1b249fcfd5ec3c2L,
      0x460dc77bbbb22951L ^ 0xd220d2675f7cc91dL,
      MethodHandles.lookup().lookupClass()
   )
      .derive(0xf120ca644269a775L ^ 0xf12061721f4d9fddL);

   public SectionTimer() {
      this.startNanos = 0L;
      this.accumulatedNanos = 0L;
   }

   private void clear() {
      this.accumulatedNanos = 0L;
      this.startNanos = 0L;
   }

   /**
    * Called by FrameTimeOverlay right after it copies this timer's total into a sample slot.
    */
   static void resetTimer(SectionTimer timer) {
      timer.clear();
   }

   public void start() {
      boolean flag = Flags.checkState();
      boolean overlayEnabled = FrameTimeOverlay.enabled;
      boolean skip = overlayEnabled;
      if (flag) {
         if (!overlayEnabled) {
            return;
         }

         // already running
         skip = this.startNanos != 0L;
      }

      if (skip) {
         return;
      }

      this.startNanos = System.nanoTime();
   }

   public void stop() {
      boolean flag = Flags.checkState();
      boolean overlayEnabled = FrameTimeOverlay.enabled;
      boolean running = overlayEnabled;
      if (flag) {
         if (!overlayEnabled) {
            return;
         }

         // When flag is set, an unmatched stop adds nothing.
         running = this.startNanos != 0L;
      }

      if (!running) {
         return;
      }

      // Example: a start at 1,000 and a stop at 4,500 add 3,500 ns. Several pairs within one frame
      // add up.
      this.accumulatedNanos += System.nanoTime() - this.startNanos;
      this.startNanos = 0L;
   }
}
