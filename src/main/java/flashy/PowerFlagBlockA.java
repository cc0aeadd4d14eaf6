/*
 * Overrides isActive to return one fixed boolean, computed from a constant expression.
 */
package flashy;

public class PowerFlagBlockA extends CategoryBase {

	@Override
	public boolean isActive() {
		return (int) (0xffffffffffffffffL ^ 0x5e2954b5L) != 0;
	}
}
