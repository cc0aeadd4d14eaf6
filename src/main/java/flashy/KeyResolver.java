package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyResolver extends CachedNode {

	protected KeyResolver(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyResolver create(long seed, long salt, Class<?> owner) {
		return new KeyResolver(seed, salt, owner);
	}

	public static KeyResolver forClass(long seed, long salt, Class<?> owner) {
		return new KeyResolver(seed, salt, owner);
	}
}
