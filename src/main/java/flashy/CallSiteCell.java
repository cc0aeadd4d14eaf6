package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class CallSiteCell extends CachedNode {

	protected CallSiteCell(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static CallSiteCell create(long seed, long salt, Class<?> owner) {
		return new CallSiteCell(seed, salt, owner);
	}
}
