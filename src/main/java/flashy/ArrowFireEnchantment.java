/*
 * Bow enchantment labelled "arrowFire" with getLevel 1. Its values ignore the level: computeOffset
 * is always 20 and adjusted always 50.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ArrowFireEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		CachedNode.combine(0x60e4956d68a95103L ^ 0x898bd1f6ec48965aL, 0xe599ff1ae8fa7d12L ^ 0x42e25c9db387d423L,
				lookup.lookupClass()).findNext(0x496314d42d4b18f3L ^ 0x4963322305de1f46L);
	}

	@Override
	public int computeOffset(final int level) {
		return 20;
	}

	public ArrowFireEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.BOW);
		this.setLabel("arrowFire");
	}

	@Override
	public int adjusted(final int level) {
		return 50;
	}

	@Override
	public int getLevel() {
		// Evaluates to 1.
		return 0xc93b8ed9 ^ 0xc93b8ed8;
	}
}
