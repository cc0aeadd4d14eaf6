package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyProvider extends CachedNode {

	protected KeyProvider(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyProvider bootstrap(long seed, long salt, Class<?> owner) {
		return new KeyProvider(seed, salt, owner);
	}

	public static KeyProvider create(long seed, long salt, Class<?> owner) {
		return new KeyProvider(seed, salt, owner);
	}

	public static KeyProvider forClass(long seed, long salt, Class<?> owner) {
		return new KeyProvider(seed, salt, owner);
	}

	public static KeyProvider of(long seed, long salt, Class<?> owner) {
		return new KeyProvider(seed, salt, owner);
	}
}
