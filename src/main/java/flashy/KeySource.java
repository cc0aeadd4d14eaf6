package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeySource extends CachedNode {

	protected KeySource(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeySource combine(long seed, long salt, Class<?> owner) {
		return new KeySource(seed, salt, owner);
	}

	public static KeySource create(long seed, long salt, Class<?> owner) {
		return new KeySource(seed, salt, owner);
	}

	public static KeySource forClass(long seed, long salt, Class<?> owner) {
		return new KeySource(seed, salt, owner);
	}

	public static KeySource of(long seed, long salt, Class<?> owner) {
		return new KeySource(seed, salt, owner);
	}
}
