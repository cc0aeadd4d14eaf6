package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class LinkageDiagnostic extends CachedNode {

	protected LinkageDiagnostic(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static LinkageDiagnostic combine(long seed, long salt, Class<?> owner) {
		return new LinkageDiagnostic(seed, salt, owner);
	}
}
