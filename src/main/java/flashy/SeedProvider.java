package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SeedProvider extends CachedNode {

	protected SeedProvider(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SeedProvider forClass(long seed, long salt, Class<?> owner) {
		return new SeedProvider(seed, salt, owner);
	}

	public static SeedProvider of(long seed, long salt, Class<?> owner) {
		return new SeedProvider(seed, salt, owner);
	}
}
