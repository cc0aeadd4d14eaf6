package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyMixer extends CachedNode {

	protected KeyMixer(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyMixer combine(long seed, long salt, Class<?> owner) {
		return new KeyMixer(seed, salt, owner);
	}
}
