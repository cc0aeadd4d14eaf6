package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyDeriver2 extends CachedNode {

	protected KeyDeriver2(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyDeriver2 forClass(long seed, long salt, Class<?> owner) {
		return new KeyDeriver2(seed, salt, owner);
	}
}
