/*
 * Bow enchantment labelled "arrowDamage" with getLevel 5. computeOffset grows by 10 per level, and
 * adjusted is always 15 above it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ArrowDamageEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		CachedNode.combine(0xb3ae9323f9cf6481L ^ 0x4d1437e979e77658L, 0xd4cb3c7e3cfb92ddL ^ 0xa60d6c865b39c700L,
				lookup.lookupClass()).findNext(0x7a4de422bfd7194dL ^ 0x7a4daaca75c32ae9L);
	}

	@Override
	public int computeOffset(final int level) {
		// Both constants are 1, giving 1 + (level - 1) * 10: level 1 gives 1 and level 5 gives 41.
		return (0x7a743909 ^ 0x7a743908) + (level - (0x8005109b ^ 0x8005109a)) * 10;
	}

	public ArrowDamageEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.BOW);
		this.setLabel("arrowDamage");
	}

	@Override
	public int getLevel() {
		// Evaluates to 5.
		return 0x329eb755 ^ 0x329eb750;
	}

	@Override
	public int adjusted(final int level) {
		// For level 5 this is 41 + 15 = 56.
		return this.computeOffset(level) + 15;
	}
}
