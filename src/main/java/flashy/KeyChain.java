package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyChain extends CachedNode {

	protected KeyChain(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyChain combine(long seed, long salt, Class<?> owner) {
		return new KeyChain(seed, salt, owner);
	}

	public static KeyChain forClass(long seed, long salt, Class<?> owner) {
		return new KeyChain(seed, salt, owner);
	}

	public static KeyChain of(long seed, long salt, Class<?> owner) {
		return new KeyChain(seed, salt, owner);
	}
}
