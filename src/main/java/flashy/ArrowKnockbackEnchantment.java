/*
 * Bow enchantment labelled "arrowKnockback" with getLevel 2. computeOffset starts at 12 and grows
 * by 20 per level, and adjusted sits 25 above it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ArrowKnockbackEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		CachedNode.combine(0xdae28a40f089fe43L ^ 0x291e3ef82621333cL, 0x74b1b262af775a33L ^ 0x25d3151b081b3f5bL,
				lookup.lookupClass()).findNext(0xd24f2c82b7ea4c72L ^ 0xd24f5ad310c0d79aL);
	}

	@Override
	public int computeOffset(final int level) {
		// The subtracted constant is 1: level 1 gives 12 and level 2 gives 32.
		return 12 + (level - (0x263a5a5e ^ 0x263a5a5f)) * 20;
	}

	public ArrowKnockbackEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.BOW);
		this.setLabel("arrowKnockback");
	}

	@Override
	public int getLevel() {
		// Evaluates to 2.
		return 0x19d854ea ^ 0x19d854e8;
	}

	@Override
	public int adjusted(final int level) {
		// For level 2 this is 32 + 25 = 57.
		return this.computeOffset(level) + 25;
	}
}
