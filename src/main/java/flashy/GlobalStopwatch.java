/*
 * Keeps two static start marks shared by every instance and by the static methods, both on the
 * System.nanoTime millisecond scale. resetStart sets both marks. hasElapsedFromOffset and
 * hasElapsedNanos measure from markNanos, while hasElapsedSeconds, hasElapsedAtLeast and
 * elapsedSinceStart measure from startNanos. Until resetStart or rewindStart runs, the marks are
 * 0, so elapsed equals the raw clock reading.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GlobalStopwatch {
   /**
    * Static, so a rewindStart through any instance changes what every instance measures.
    */
   private static long startNanos = 0L;
   private static long markNanos = 0L;

   private static final long key = KeyDeriver.forClass(0x5a2c1d7eadf9a4fcL ^ 0x5498afcd67a40937L, 0xdaa1c6eb664d9c35L ^ 0xcf5864d42ac4cd69L, MethodHandles.lookup().lookupClass()).derive(0xfeb231e37a3e4deeL ^ 0xfeb2145bc61b2036L);

   public boolean hasElapsedFromOffset(double offsetNanos) {
      long mark = key ^ (0xa1c5badb0ff75c1fL ^ 0xa1c5df1aff16a68cL);
      boolean isTest = Flags.isActive();

      double elapsed = monotonicNanos() - markNanos;
      // without the flag only inequality is reported
      if (!isTest) {
         return elapsed != offsetNanos;
      }
      return elapsed >= offsetNanos;
   }

   public void rewindStart(long beatsBack) {
      // Moves the start earlier, so elapsedSinceStart returns about beatsBack right after the
      // call; rewindStart(500) gives roughly 500.
      startNanos = currentNanos() - beatsBack;
   }

   public boolean hasElapsedSeconds(double threshold) {
      long mark = key ^ (0x3ee5d516befa1b31L ^ 0x3ee5a9fb7771ad94L);
      // The flag test is reversed here: when Flags.isInactive() is true the result is inequality,
      // otherwise elapsed >= threshold.
      boolean isTest = Flags.isInactive();

      double elapsed = currentNanos() - startNanos;
      if (isTest) {
         return elapsed != threshold;
      }
      return elapsed >= threshold;
   }

   public boolean hasElapsedAtLeast(float ticks) {
      long mark = key ^ (0xc352e8d0cc001536L ^ 0xc352fdf2b02e7a02L);
      boolean isTest = Flags.isActive();

      // The long difference is widened to float, which holds whole numbers exactly only up to
      // 2^24, about 16.7 million milliseconds.
      float elapsed = currentNanos() - startNanos;
      if (!isTest) {
         return elapsed != ticks;
      }
      return elapsed >= ticks;
   }

   public static void resetStart() {
      startNanos = currentNanos();
      markNanos = monotonicNanos();
   }

   public static boolean hasElapsedNanos(long ticks) {
      long mark = key ^ (0x12591a5ecc201b61L ^ 0x12593b0a59b74b81L);
      // Always uses >= against markNanos, with no flag test.
      return monotonicNanos() - markNanos >= ticks;
   }

   public static long currentNanos() {
      return System.nanoTime() / 1000000L;
   }

   public long elapsedSinceStart() {
      return currentNanos() - startNanos;
   }

   public static long monotonicNanos() {
      return System.nanoTime() / 1000000L;
   }
}
