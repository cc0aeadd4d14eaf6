package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class InitialModule extends CachedNode {

	protected InitialModule(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static InitialModule create(long seed, long salt, Class<?> owner) {
		return new InitialModule(seed, salt, owner);
	}
}
