package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Numbers extends CachedNode {

	protected Numbers(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Numbers create(long seed, long salt, Class<?> owner) {
		return new Numbers(seed, salt, owner);
	}
}
