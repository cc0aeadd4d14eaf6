package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Obfuscation extends CachedNode {

	protected Obfuscation(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Obfuscation forClass(long seed, long salt, Class<?> owner) {
		return new Obfuscation(seed, salt, owner);
	}
}
