package flashy;

/**
 * Measures the milliseconds since it was created or last reset.
 */
public class DelayTimer {
	private long start = System.currentTimeMillis();

	public void reset() {
		start = System.currentTimeMillis();
	}

	public boolean hasElapsedDelay(double millis) {
		return System.currentTimeMillis() - start >= millis;
	}

	public boolean hasPassed(double millis) {
		return hasElapsedDelay(millis);
	}
}
