/*
 * Turns elapsed real time into whole ticks plus a fractional remainder, scaled by a smoothed
 * game-to-system clock ratio, the static timeScale shared by all instances, and a per-instance
 * rate. Each update call refreshes the ratio and accumulator, then fills wholeTicks and output.
 */
package flashy;

public class SmoothedRate {
    private long startTime;
    public float output;
    public float accumulator;
    public int wholeTicks;
    public static float timeScale = 1.0f;
    float rate;
    private double lastSeconds;
    private long elapsedNanos;
    private double smoothedRate = 1.0;
    private long lastTickNanos;

    public SmoothedRate(float rate) {
        this.rate = rate;
        startTime = GameClient2.getTime();
        // This holds System.nanoTime converted to milliseconds; currentSeconds in update divides
        // the same value by 1000.
        lastTickNanos = System.nanoTime() / 1_000_000L;
    }

    public void update() {
        long currentTime = GameClient2.getTime();
        long deltaTime = currentTime - startTime;
        long currentTickNanos = System.nanoTime()/1_000_000L;
        double currentSeconds = currentTickNanos/1000.0;
        if (deltaTime > 1000L || deltaTime < 0L) {
            // A jump in game time drops the pending real-time interval
            lastSeconds = currentSeconds;
        } else {
            elapsedNanos += deltaTime;
            if (elapsedNanos > 1000L) {
                long deltaNanos = currentTickNanos - lastTickNanos;
                // The ratio is game-time delta over real milliseconds since the last sample,
                // blended 20% toward the new value: elapsedNanos 1200 over 1000 ms turns
                // smoothedRate 1.0 into 1.04.
                double currentRate = (double) elapsedNanos / deltaNanos;
                smoothedRate += (currentRate - smoothedRate)*0.2f;
                lastTickNanos = currentTickNanos;
                elapsedNanos = 0L;
            }
            if (elapsedNanos < 0L) {
                lastTickNanos = currentTickNanos;
            }
        }
        startTime = currentTime;

        double elapsedSeconds= (currentSeconds - lastSeconds) * smoothedRate;
        lastSeconds = currentSeconds;

        elapsedSeconds = FastMath.clampDouble(elapsedSeconds, 0, 1.0);
        accumulator += elapsedSeconds * SmoothedRate.timeScale * rate;

        // The integer part becomes wholeTicks and the fraction stays: accumulator 2.7 gives
        // wholeTicks 2 and output 0.7. Ticks above 10 are dropped, not carried over.
        wholeTicks = (int) accumulator;
        accumulator -= wholeTicks;
        if (wholeTicks > 10) {
            wholeTicks = 10;
        }
        this.output = accumulator;
    }
}
