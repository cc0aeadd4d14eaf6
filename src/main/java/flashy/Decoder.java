package flashy;

/**
 * The key helper under another name (see CachedNode).
 */
public class Decoder extends CachedNode {

	protected Decoder(long seed, long salt, Class<?> owner) {
		super(seed, salt, owner);
	}

	public static Decoder create(long seed, long salt, Class<?> owner) {
		return new Decoder(seed, salt, owner);
	}
}
