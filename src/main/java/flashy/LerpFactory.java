package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class LerpFactory extends CachedNode {

	protected LerpFactory(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static LerpFactory parse(long seed, long salt, Class<?> owner) {
		return new LerpFactory(seed, salt, owner);
	}
}
