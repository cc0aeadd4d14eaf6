package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SeedGenerator extends CachedNode {

	protected SeedGenerator(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SeedGenerator forClass(long seed, long salt, Class<?> owner) {
		return new SeedGenerator(seed, salt, owner);
	}
}
