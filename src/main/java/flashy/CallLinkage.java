package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class CallLinkage extends CachedNode {

	protected CallLinkage(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static CallLinkage of(long seed, long salt, Class<?> owner) {
		return new CallLinkage(seed, salt, owner);
	}
}
