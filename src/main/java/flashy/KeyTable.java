package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyTable extends CachedNode {

	protected KeyTable(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyTable derive(long seed, long salt, Class<?> owner) {
		return new KeyTable(seed, salt, owner);
	}

	public static KeyTable forClass(long seed, long salt, Class<?> owner) {
		return new KeyTable(seed, salt, owner);
	}

	public static KeyTable lookup(long seed, long salt, Class<?> owner) {
		return new KeyTable(seed, salt, owner);
	}
}
