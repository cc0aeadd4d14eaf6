package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class SlotKeyHolder extends CachedNode {

	protected SlotKeyHolder(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static SlotKeyHolder create(long seed, long salt, Class<?> owner) {
		return new SlotKeyHolder(seed, salt, owner);
	}
}
