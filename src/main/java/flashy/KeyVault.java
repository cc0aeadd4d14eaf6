package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class KeyVault extends CachedNode {

	protected KeyVault(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static KeyVault forClass(long seed, long salt, Class<?> owner) {
		return new KeyVault(seed, salt, owner);
	}

	public static KeyVault open(long seed, long salt, Class<?> owner) {
		return new KeyVault(seed, salt, owner);
	}
}
