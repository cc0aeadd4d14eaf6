package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Keys extends CachedNode {

	protected Keys(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Keys forClass(long seed, long salt, Class<?> owner) {
		return new Keys(seed, salt, owner);
	}
}
