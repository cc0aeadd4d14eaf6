package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class FlashyLog extends CachedNode {

	protected FlashyLog(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static FlashyLog of(long seed, long salt, Class<?> owner) {
		return new FlashyLog(seed, salt, owner);
	}
}
