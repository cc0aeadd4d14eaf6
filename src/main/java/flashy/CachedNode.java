package flashy;

/**
 * The key helper that every obfuscated class asks for the key of its string table in its static
 * initializer: {@code CachedNode.combine(a, b, Class).findNext(c)} and the same call under the other
 * names the files use. It mixes the two seeds, the asking class and the value into a long and
 * decodes nothing.
 */
public class CachedNode implements KeyNode {

	private long bits;
	private KeyNode next;

	protected CachedNode(long seed, long salt, Class<?> owner) {
		this.bits = seed ^ Long.rotateLeft(salt, 32) ^ (owner == null ? 0L : (long) owner.getName().hashCode());
	}

	public static CachedNode $$init(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode combine(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode create(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode derive(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode findChain(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode findTruth(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode forClass(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode lookup(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode name(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode of(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	public static CachedNode open(long seed, long salt, Class<?> owner) {
		return new CachedNode(seed, salt, owner);
	}

	@Override
	public void setBits(long value) {
		this.bits = value;
	}

	@Override
	public void link(KeyNode other) {
		this.next = other;
	}

	@Override
	public long findNext(long value) {
		return this.bits ^ value;
	}

	@Override
	public int[] toArray() {
		return new int[] { (int) (this.bits >>> 32), (int) this.bits };
	}

	@Override
	public boolean contains(KeyNode other) {
		for (KeyNode node = this; node != null; node = node instanceof CachedNode ? ((CachedNode) node).next : null) {
			if (node == other) {
				return true;
			}
		}
		return false;
	}

	public long apply(long value) {
		return findNext(value);
	}

	public long decode(long value) {
		return findNext(value);
	}

	public long decrypt(long value) {
		return findNext(value);
	}

	public long derive(long value) {
		return findNext(value);
	}

	public long deriveKey(long value) {
		return findNext(value);
	}

	public long deriveValue(long value) {
		return findNext(value);
	}

	public long findPad(long value) {
		return findNext(value);
	}

	public long forKey(long value) {
		return findNext(value);
	}

	public long get(long value) {
		return findNext(value);
	}

	public long getKey(long value) {
		return findNext(value);
	}

	public long key(long value) {
		return findNext(value);
	}

	public long keyFor(long value) {
		return findNext(value);
	}

	public long lookup(long value) {
		return findNext(value);
	}

	public long mask(long value) {
		return findNext(value);
	}

	public long mix(long value) {
		return findNext(value);
	}

	public long nextKey(long value) {
		return findNext(value);
	}

	public long resolve(long value) {
		return findNext(value);
	}

	public long seed(long value) {
		return findNext(value);
	}

	public long unlock(long value) {
		return findNext(value);
	}
}
