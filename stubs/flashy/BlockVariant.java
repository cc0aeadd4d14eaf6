// Stand-in for a host game slab base: whether the slab is the double one, which PowerFlagBlockC answers.
package flashy;

public abstract class BlockVariant {
	public abstract boolean isActive();
}
