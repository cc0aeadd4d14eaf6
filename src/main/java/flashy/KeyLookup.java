package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyLookup extends CachedNode {

	protected KeyLookup(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyLookup forClass(long seed, long salt, Class<?> owner) {
		return new KeyLookup(seed, salt, owner);
	}
}
