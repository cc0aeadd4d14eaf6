// Stand-in for the host game's parsed command coordinate: the value, the amount given, and whether it was relative.
package flashy;

public class NumberResult {
	private final double result;
	private final double amount;
	private final boolean relative;

	public NumberResult(double result, double amount, boolean relative) {
		this.result = result;
		this.amount = amount;
		this.relative = relative;
	}
}
