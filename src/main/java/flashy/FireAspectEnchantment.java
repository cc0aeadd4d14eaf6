/*
 * WEAPON-category enchantment labelled "fire" with getLevel 2. computeOffset starts at 10 and
 * grows by 20 per level. adjusted adds 50 to Config3's computeOffset instead of to this override.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class FireAspectEnchantment extends Config3 {
	static {
		final MethodHandles.Lookup lookup = MethodHandles.lookup();
		CachedNode.combine(0xcfc860ccc24e48d8L ^ 0xf3d8b27baedfcd23L, 0x5adbdd65b1e26314L ^ 0x5a383c88543a45cbL,
				lookup.lookupClass()).findNext(0x7697ca6d17e5ec88L ^ 0x7697735ac1539ce8L);
	}

	@Override
	public int getLevel() {
		// Evaluates to 2.
		return 0x6cda994e ^ 0x6cda994c;
	}

	protected FireAspectEnchantment(final int id, final ResourceLocation location, final int weight) {
		super(id, location, weight, EnchantmentCategory.WEAPON);
		this.setLabel("fire");
	}

	@Override
	public int adjusted(final int level) {
		return super.computeOffset(level) + 50;
	}

	@Override
	public int computeOffset(final int level) {
		// The subtracted constant is 1: level 1 gives 10 and level 2 gives 30.
		return 10 + 20 * (level - (0xaac49d66 ^ 0xaac49d67));
	}
}
