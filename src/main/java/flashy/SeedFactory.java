package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SeedFactory extends CachedNode {

	protected SeedFactory(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SeedFactory create(long seed, long salt, Class<?> owner) {
		return new SeedFactory(seed, salt, owner);
	}
}
