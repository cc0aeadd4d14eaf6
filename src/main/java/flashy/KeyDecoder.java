package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyDecoder extends CachedNode {

	protected KeyDecoder(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyDecoder forClass(long seed, long salt, Class<?> owner) {
		return new KeyDecoder(seed, salt, owner);
	}
}
