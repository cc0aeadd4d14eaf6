package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Flag extends CachedNode {

	protected Flag(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Flag forClass(long seed, long salt, Class<?> owner) {
		return new Flag(seed, salt, owner);
	}
}
