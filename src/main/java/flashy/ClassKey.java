package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class ClassKey extends CachedNode {

	protected ClassKey(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static ClassKey of(long seed, long salt, Class<?> owner) {
		return new ClassKey(seed, salt, owner);
	}
}
