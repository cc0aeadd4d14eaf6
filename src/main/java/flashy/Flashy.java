package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Flashy extends CachedNode {

	protected Flashy(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Flashy keys(long seed, long salt, Class<?> owner) {
		return new Flashy(seed, salt, owner);
	}
}
