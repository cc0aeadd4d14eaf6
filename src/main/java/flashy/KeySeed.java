package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeySeed extends CachedNode {

	protected KeySeed(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeySeed combine(long seed, long salt, Class<?> owner) {
		return new KeySeed(seed, salt, owner);
	}
}
