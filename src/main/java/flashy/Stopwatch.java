/*
 * Tracks several independent stamps: startMillis from the wall clock, lastTick, epochNanos,
 * checkpoint, markNanos and markMillis. Each check subtracts one stamp from a current reading and
 * compares the result with a threshold. lastTick and epochNanos are written and read with both
 * System.currentTimeMillis and System.nanoTime divided to milliseconds, so a setter and its check
 * must use the same clock for the difference to mean anything. resetCheckpoints restarts the
 * epoch, checkpoint and markNanos stamps together.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
   /**
    * Wall-clock stamp taken at construction and read only by sinceStartAtLeast.
    */
   private long startMillis = System.currentTimeMillis();
   /**
    * Private and never assigned here, so it stays 0 and isElapsedSince compares the raw
    * millisecond reading with the threshold.
    */
   private long baseNanos = 0L;
   private long markNanos = 0L;
   private long epochNanos = 0L;

   private static final long key = KeyDeriver.forClass(0x9fef80d8f9aac03eL ^ 0x587876fb16f1e875L, 0x7a669a3b08c83648L ^ 0x138dd7ccbf5731aL, MethodHandles.lookup().lookupClass()).derive(0x239e6ce6c767c986L ^ 0x239e386244fe4bd8L);
      private long lastTick = 0L;
      private long markMillis = 0L;
      private long checkpoint;
      private static long startNanos;

      /**
       * Returns the current wall-clock time in milliseconds minus the epoch value.
       *
       * @return elapsed milliseconds
       */
      public long elapsedMillis() {
          return System.currentTimeMillis() - epochNanos;
      }

      private static boolean hasElapsedInUnit(double threshold, TimeUnit unit) {
          long mask = key ^ (0xd31a85ee91e63b6cL ^ 0xd31a814aa81d82a5L);
          // startNanos is subtracted from raw nanoseconds here, unlike the millisecond stamps
          // elsewhere. convert truncates, so 1,999,999 ns in MILLISECONDS gives 1.
          long elapsed = unit.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
          return elapsed >= threshold;
      }

   public void restampLastTick() {
      this.lastTick = nanoNow();
   }

   public static double periodMillis(double rate) {
      // A rate of 20 gives 50.0; a rate of 0 gives Infinity under double division.
      return 1000.0 / rate;
   }

   public boolean passedSinceLast(long ms) {
      long mark = key ^ (0x2c979fa426c8acaeL ^ 0x2c978fdfc16282bfL);
      return nanoNow() >= this.lastTick + ms;
   }

   public boolean millisSinceLastTickAtLeastFloat(float minMillis) {
      long mask = key ^ (0x3287ce1fac13a577L ^ 0x3287a10095fd7211L);
      // Reads the wall clock, so this pairs with markLastMillis rather than markNow.
      return System.currentTimeMillis() - lastTick >= minMillis;
   }

   public void advanceEpoch(int nanos) {
      // Moves the epoch later, so every check measured from epochNanos shrinks by nanos.
      this.epochNanos += nanos;
   }

   public boolean isElapsedSince(double thresholdMillis) {
      long mark = key ^ (0x68b16fd9c63df0c5L ^ 0x68b1091c0d196a38L);
      return nowNanos() - getBaseNanos() >= thresholdMillis;
   }

   public boolean shouldFireAtRate(long ratePerSecond) {
      long mark = key ^ (0xab5368578f188d3eL ^ 0xab5320d4216da74bL);
      // 1000.0F / ratePerSecond is the period in milliseconds: rate 4 needs 250 elapsed, and rate
      // 0 gives Infinity, which is never reached.
      return currentNanos() - this.epochNanos >= 1000.0F / ratePerSecond;
   }

   public boolean nanosSinceEpochAtLeast(long minNanos) {
      long mark = key ^ (0xeda0d1f4e9f96b29L ^ 0xeda0b60fa3809418L);
      return nanoNow() - this.epochNanos >= minNanos;
   }

   public long nanosPerCount(int beats) {
      // Integer division; beats of 0 throws ArithmeticException.
      return (System.nanoTime() / 1000000L - this.lastTick) / beats;
   }

   public boolean elapsedMillisAtLeast(long ms) {
      long mark = key ^ (0x717bfce07df33f00L ^ 0x717bf0457e756b6fL);
      return elapsedMillis() >= ms;
   }

   public boolean sinceLastTickExceeds(double maxElapsed) {
      long mark = key ^ (0xb0a094be5ad45a9L ^ 0xb0a78e34d33795dL);
      return nanoNow() - this.getLastTick() >= maxElapsed;
   }

   public boolean millisSinceLastTickAtLeast(long thresholdMillis) {
      long mask = key ^ (0xd7cb300346e47eaeL ^ 0xd7cb34be9ce6ed08L);
      return System.currentTimeMillis() - this.lastTick >= thresholdMillis;
   }

   public boolean passedSince(long since, long ms) {
      long mask = key ^ (0xf6bbe05ac0eb0355L ^ 0xf6bb97ecb0368506L);
      return nanoNow() >= since + ms;
   }

   public static final boolean hasPassedMillis(double ms) {
      return hasElapsedInUnit(ms, TimeUnit.MILLISECONDS);
   }

   public long getLastTick() {
      return this.lastTick;
   }

   public long sinceLastTick() {
      return currentNanos() - this.getLastTick();
   }

   public boolean elapsedNanosAtLeast(long minNanos) {
      long mask = key ^ (0x1115e105a9602869L ^ 0x1115f3f1cbfce7eeL);
      return nanoNow() - this.epochNanos >= minNanos;
   }

   public boolean staticElapsedAtLeast(float minNanos) {
      long mark = key ^ (0x3da2e19bc7b12188L ^ 0x3da2b52b25f9cc25L);
      return nanoClockNow() - this.markNanos >= minNanos;
   }

   public int scaleByCount(int count) {
      // count 3 gives 333; count 0 throws ArithmeticException.
      return 1000 / count;
   }

   public void markMillisNow() {
      this.markMillis = System.currentTimeMillis();
   }

   public boolean millisSinceEpochAtLeast(long minMillis) {
      long mark = key ^ (0xfbb32ed78dbc3db0L ^ 0xfbb332363be76844L);
      return System.currentTimeMillis() - this.epochNanos >= minMillis;
   }

   public long elapsedUnits() {
      return System.nanoTime() / 1000000L - this.epochNanos;
   }

   public boolean nanosSinceLastTickAtLeastFloat(float minLocal) {
      long mask = key ^ (0x58e81ffc4e137105L ^ 0x58e8010d6cec23fbL);
      return nanoNow() - lastTick >= minLocal;
   }

   public boolean sinceMarkAtLeast(long minMillis) {
      long mark = key ^ (0x945278d1d43e4da8L ^ 0x945210db2df8bfc5L);
      // Compares two stored stamps without reading any clock.
      return this.markMillis >= this.lastTick + minMillis;
   }

   public Stopwatch() {
      // -1 makes tick-based checks count from just before the clock origin until a mark method
      // runs. Setting epochNanos to 0 after resetCheckpoints overrides the epoch it just set, so
      // epoch checks measure from the clock origin until the next reset or advanceEpoch.
      this.lastTick = -1L;
      this.resetCheckpoints();
      this.epochNanos = 0L;
   }

   public boolean nanosSinceLastTickAtLeast(long minNanosSinceTick) {
      long mask = key ^ (0x8ec554fdc17df6f3L ^ 0x8ec5748d13cb5591L);
      return nanoNow() - this.lastTick >= minNanosSinceTick;
   }

   public boolean sinceStartAtLeast(double thresholdMillis) {
      long mask = key ^ (0xf58c8706314aac13L ^ 0xf58ce8969bb1aa5cL);
      return System.currentTimeMillis() - this.startMillis >= thresholdMillis;
   }

   public boolean epochRateCheck(double localRate) {
      long mask = key ^ (0xdc7de13bf9635de2L ^ 0xdc7dfa4eeef55bedL);
      return currentNanos() - this.epochNanos >= 1000.0 / localRate;
   }

   public boolean sinceCheckpointAtLeast(double targetCheckpointNanos) {
      long mark = key ^ (0xdeed1923b080e4a1L ^ 0xdeed2d27d790ae2dL);
      return currentNanos() - this.checkpoint >= targetCheckpointNanos;
   }

   public long nanoNow() {
      return System.nanoTime() / 1000000L;
   }

   public static long nanoClockNow() {
      return System.nanoTime() / 1000000L;
   }

   public boolean elapsedTicksAtLeast(long ticks) {
      long mark = key ^ (0x9a0cf867949ec691L ^ 0x9a0cf873927f66ceL);
      return elapsedTicks() >= ticks;
   }

   public void resetCheckpoints() {
      // All three stamps use the nanoTime millisecond scale.
      this.epochNanos = currentNanos();
      this.checkpoint = currentNanos();
      this.markNanos = nanoClockNow();
   }

   public void markLastMillis() {
      this.lastTick = System.currentTimeMillis();
   }

   public void markNow() {
      this.lastTick = nanoNow();
   }

   public long elapsedTicks() {
      return System.nanoTime() / 1000000L - this.epochNanos;
   }

   public boolean nanosSinceEpochAtLeastFloat(float minNanos) {
      long mark = key ^ (0xf21a71aea55eee9bL ^ 0xf21a69be1f8b48bcL);
      return currentNanos() - this.epochNanos >= minNanos;
   }

   public boolean resetIfElapsed(long threshold) {
      long mark = key ^ (0x8d677ed833aab040L ^ 0x8d6711b290649532L);

      // With threshold 1000 and 1200 elapsed, this returns true and restarts all three stamps.
      if (this.elapsedTicks() >= threshold) {
         this.resetCheckpoints();
         return true;
      }

      return false;
   }

   public boolean checkElapsedSeconds(double seconds, boolean asMillis) {
      long mark = key ^ (0x12a372ad0b91e142L ^ 0x12a35677a47d662aL);
      boolean dbg = Flags.isActive();

      double elapsed = this.sinceLastTick();
      // With asMillis, 1.5 becomes 1500.
      double target = asMillis ? seconds * 1000.0 : seconds;
      // without the flag only inequality is reported
      if (!dbg) {
         return elapsed != target;
      }
      return elapsed >= target;
   }

   public boolean checkElapsedOrReset(boolean shouldReset, double threshold) {
      long clarityMark = key ^ (0xd1230c8ec1a5ada8L ^ 0xd12307ed138f0904L);
      boolean isDebug = Flags.isActive();

      boolean isDue = currentNanos() - this.checkpoint >= threshold;
      // without the flag the reset request itself is returned
      if (!isDebug) {
         // Nothing is reset in this branch. When the reset does run, isDue was computed first, so
         // the result reflects the old checkpoint.
         return shouldReset;
      }
      if (shouldReset) {
         this.resetCheckpoints();
      }

      return isDue;
   }

   public boolean checkMinElapsed(long minUnits, boolean shouldReset) {
      long mark = key ^ (0x652d0f85d218e43cL ^ 0x652d345020a123a8L);

      // Measured from epochNanos; the reset runs only when the minimum is met and shouldReset is
      // true.
      if (this.elapsedUnits() < minUnits) {
         return false;
      }

      else if (shouldReset) {
         this.resetCheckpoints();
         return true;
      }

      else {
         return true;
      }
   }

   public long nowNanos() {
      return System.nanoTime() / 1000000L;
   }

   public long currentNanos() {
      return System.nanoTime() / 1000000L;
   }

   public long getBaseNanos() {
      return this.baseNanos;
   }
}
