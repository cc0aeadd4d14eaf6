package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyDerivation extends CachedNode {

	protected KeyDerivation(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyDerivation combine(long seed, long salt, Class<?> owner) {
		return new KeyDerivation(seed, salt, owner);
	}

	public static KeyDerivation create(long seed, long salt, Class<?> owner) {
		return new KeyDerivation(seed, salt, owner);
	}

	public static KeyDerivation deriveKey(long seed, long salt, Class<?> owner) {
		return new KeyDerivation(seed, salt, owner);
	}

	public static KeyDerivation forClass(long seed, long salt, Class<?> owner) {
		return new KeyDerivation(seed, salt, owner);
	}

	public static KeyDerivation of(long seed, long salt, Class<?> owner) {
		return new KeyDerivation(seed, salt, owner);
	}
}
