package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Seeds extends CachedNode {

	protected Seeds(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Seeds of(long seed, long salt, Class<?> owner) {
		return new Seeds(seed, salt, owner);
	}
}
