package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class StringKeys extends CachedNode {

	protected StringKeys(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static StringKeys create(long seed, long salt, Class<?> owner) {
		return new StringKeys(seed, salt, owner);
	}

	public static StringKeys forClass(long seed, long salt, Class<?> owner) {
		return new StringKeys(seed, salt, owner);
	}
}
