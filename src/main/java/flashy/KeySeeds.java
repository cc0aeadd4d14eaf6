package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeySeeds extends CachedNode {

	protected KeySeeds(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeySeeds forClass(long seed, long salt, Class<?> owner) {
		return new KeySeeds(seed, salt, owner);
	}
}
