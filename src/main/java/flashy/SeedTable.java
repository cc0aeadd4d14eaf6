package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SeedTable extends CachedNode {

	protected SeedTable(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SeedTable forClass(long seed, long salt, Class<?> owner) {
		return new SeedTable(seed, salt, owner);
	}
}
