/*
 * Measures time since a stored start point in whole milliseconds taken from System.nanoTime, so
 * the reading ignores wall-clock changes. The constructor calls reset to capture the start, and
 * hasElapsedAtLeast compares the difference against a threshold, using a comparison chosen by
 * Flags.isActive().
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ElapsedTimer {
   private static final long key = KeyDeriver.forClass(0x794d6bb000137884L ^ 0xb78a1ea7f3980898L, 0xaeb7ef068a23f343L ^ 0xc2c10f012d3be981L, MethodHandles.lookup().lookupClass()).derive(0xf5b6a0d29469b867L ^ 0xf5b602ebfa70f72eL);
      private long startNanos;

      public ElapsedTimer() {
          this.reset();
      }

      public void reset() {
          this.startNanos = nanoNow();
      }

      public boolean hasElapsedAtLeast(double ticks) {
          long mark = key ^ (0x177fd6c9f7dd7a5cL ^ 0x177fbb1aecad6c8aL);
          boolean traceMode = Flags.isActive();
          double elapsed = this.nanoNow() - this.startNanos;
          // without the flag only inequality is reported
          if (!traceMode) {
              return elapsed != ticks;
          }
          return elapsed >= ticks;
      }

      public long nanoNow() {
          // Integer division truncates, so 2,999,999 ns reads as 2. The origin is arbitrary, so
          // only differences between two readings mean anything.
          return System.nanoTime() / 1000000L;
      }
}
