package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyRegistry extends CachedNode {

	protected KeyRegistry(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyRegistry forClass(long seed, long salt, Class<?> owner) {
		return new KeyRegistry(seed, salt, owner);
	}

	public static KeyRegistry lookup(long seed, long salt, Class<?> owner) {
		return new KeyRegistry(seed, salt, owner);
	}

	public static KeyRegistry of(long seed, long salt, Class<?> owner) {
		return new KeyRegistry(seed, salt, owner);
	}
}
