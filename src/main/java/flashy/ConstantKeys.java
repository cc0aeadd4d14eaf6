package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class ConstantKeys extends CachedNode {

	protected ConstantKeys(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static ConstantKeys forClass(long seed, long salt, Class<?> owner) {
		return new ConstantKeys(seed, salt, owner);
	}

	public static ConstantKeys of(long seed, long salt, Class<?> owner) {
		return new ConstantKeys(seed, salt, owner);
	}
}
