/*
 * DIGGER-category enchantment labelled "digging" with getLevel 5 that also accepts shears. Its
 * computeOffset grows by 10 per level. adjusted adds 50 to Config3's computeOffset rather than to
 * this override.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class DiggingEnchantment extends Config3 {
    static {
        final MethodHandles.Lookup lookup =
            MethodHandles.lookup();
        // Assigns lookupKey once, when the class loads, from the CachedNode chain.
        lookupKey = CachedNode.combine(0x45e24df97a9833cL ^ 0x1ac912bcf3027a5eL, 0x2ebeb643a096b14dL ^ 0xc34093ec68a71459L,
                    lookup.lookupClass()).findNext(0xb4b1c892c7047c41L ^ 0xb4b11876802c6829L);
    }

    private static final long lookupKey;
    @Override
    public int adjusted(final int level) {
        // super. bypasses the override below, so the result follows Config3's computeOffset, not 1
        // + 10 * (level - 1).
        return super.computeOffset(level) + 50;
    }

    @Override
    public int getLevel() {
        // Evaluates to 5.
        return 0x89d0bfde ^ 0x89d0bfdb;
    }

    @Override
    public boolean accepts(final ItemStack2 stack) {
        // Shears are matched by identity first; any other item falls back to Config3's accepts.
        return stack.getItem() == Items.SHEARS || super.accepts(stack);
    }

    @Override
    public int computeOffset(final int level) {
        // Both constants are 1: level 1 gives 1 and level 5 gives 41.
        return (0x68e5939e ^ 0x68e5939f) + 10 * (level - (0xe464dbc4 ^ 0xe464dbc5));
    }

    protected DiggingEnchantment(final int id, final ResourceLocation location, final int weight) {
        super(id, location, weight, EnchantmentCategory.DIGGER);
		this.setLabel("digging");
    }
}
