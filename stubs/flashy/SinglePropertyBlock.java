// Stand-in for a host game block class named by the block-state mapper (ResolverRegistry): only the property it names; unset, as no block in the project registers it.
package flashy;

public final class SinglePropertyBlock {
	public static Property2 PROPERTY;

	private SinglePropertyBlock() {
	}
}
