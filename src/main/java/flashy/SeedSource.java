package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SeedSource extends CachedNode {

	protected SeedSource(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SeedSource create(long seed, long salt, Class<?> owner) {
		return new SeedSource(seed, salt, owner);
	}

	public static SeedSource forClass(long seed, long salt, Class<?> owner) {
		return new SeedSource(seed, salt, owner);
	}

	public static SeedSource of(long seed, long salt, Class<?> owner) {
		return new SeedSource(seed, salt, owner);
	}
}
