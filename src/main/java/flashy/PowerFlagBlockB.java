/*
 * Overrides isPowerSource to return one fixed boolean, computed from a constant expression.
 */
package flashy;

public class PowerFlagBlockB extends BlockProperties3 {
	@Override
	public boolean isPowerSource() {
		return (int) (0xffffffffffffffffL ^ 0x3ea7f9d5L) != 0;
	}
}
