package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyDeriver extends CachedNode {

	protected KeyDeriver(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyDeriver combine(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}

	public static KeyDeriver create(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}

	public static KeyDeriver derive(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}

	public static KeyDeriver deriveSame(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}

	public static KeyDeriver forClass(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}

	public static KeyDeriver of(long seed, long salt, Class<?> owner) {
		return new KeyDeriver(seed, salt, owner);
	}
}
