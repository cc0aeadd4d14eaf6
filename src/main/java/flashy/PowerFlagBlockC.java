/*
 * Overrides isActive to return one fixed boolean, computed from a constant expression.
 */
package flashy;

public class PowerFlagBlockC extends BlockVariant {
	@Override
	public boolean isActive() {
		return (int) (0xffffffffffffffffL ^ 0xa493acefL) != 0;
	}
}
