package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Cartographer extends CachedNode {

	protected Cartographer(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Cartographer generateFluxTrace(long seed, long salt, Class<?> owner) {
		return new Cartographer(seed, salt, owner);
	}
}
