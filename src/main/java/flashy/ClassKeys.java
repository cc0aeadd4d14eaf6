package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class ClassKeys extends CachedNode {

	protected ClassKeys(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static ClassKeys forClass(long seed, long salt, Class<?> owner) {
		return new ClassKeys(seed, salt, owner);
	}

	public static ClassKeys lookup(long seed, long salt, Class<?> owner) {
		return new ClassKeys(seed, salt, owner);
	}

	public static ClassKeys of(long seed, long salt, Class<?> owner) {
		return new ClassKeys(seed, salt, owner);
	}

	public static ClassKeys resolve(long seed, long salt, Class<?> owner) {
		return new ClassKeys(seed, salt, owner);
	}
}
