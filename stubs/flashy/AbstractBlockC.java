// Stand-in for a host game slab base: whether the slab is the double one, which SolidlessBlockC answers.
package flashy;

public abstract class AbstractBlockC {
	public abstract boolean isActive();
}
