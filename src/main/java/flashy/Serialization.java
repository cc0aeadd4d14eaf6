package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Serialization extends CachedNode {

	protected Serialization(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Serialization combine(long seed, long salt, Class<?> owner) {
		return new Serialization(seed, salt, owner);
	}
}
