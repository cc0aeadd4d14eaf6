package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Execution extends CachedNode {

	protected Execution(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Execution start(long seed, long salt, Class<?> owner) {
		return new Execution(seed, salt, owner);
	}
}
