/*
 * Bow enchantment labelled "arrowInfinite" with getLevel 1. computeOffset is fixed at 20 and
 * adjusted at 50 whatever level is passed.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ArrowInfiniteEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		CachedNode.combine(0x98faf0cd3033572fL ^ 0x18ec923ffb016553L, 0x23439783394a4a4bL ^ 0x4228c0db11f56ab0L,
				lookup.lookupClass()).findNext(0xd4285f5f1a7c06daL ^ 0xd4284ad0bd63b40aL);
	}

	public ArrowInfiniteEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.BOW);
		this.setLabel("arrowInfinite");
	}

	@Override
	public int getLevel() {
		return 1;
	}

	@Override
	public int adjusted(final int level) {
		// The level argument is ignored, so zero or negative levels also give 50.
		return 50;
	}

	@Override
	public int computeOffset(final int level) {
		return 20;
	}
}
