/*
 * Adds an entry that trades a currency count for one randomly enchanted copy of a fixed item. The
 * count comes from the range when one is set, otherwise 1. The enchanted copy keeps the stored
 * item and metadata.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class OffsetSpawner implements ActionEmitter {
    private static final long seed = KeyDeriver.forClass(0xb0fbdf92407dfb85L ^ 0xab292dd3f6109169L, 0x28ae2f83744ea507L ^ 0xba94bf62aa060433L, MethodHandles.lookup().lookupClass()).derive(0x2d957d1c15c653d1L ^ 0x2d959c79e0ff2862L);
    public RandomRange range;
    public ItemStack2 tile;

    public OffsetSpawner(final ItemStack itemStack, final RandomRange range) {
        // The ItemStack argument is wrapped in a new ItemStack2 at construction.
        this.tile = new ItemStack2(itemStack);
        this.range = range;
    }

    @Override
    public void emit(final Resolver resolver, final Random random) {
        final long key = OffsetSpawner.seed ^ (0x4da32ee74b5724f5L ^ 0x4da343857795f7feL);
        final boolean active = Flags.isActive();
        int nextValue = 1;
        // With a range set, the currency count is drawn from it; otherwise it stays 1.
        if (!active || this.range != null) {
            if (active && OffsetSpawner.assertionsDisabled) {
                throw null;
            }
            nextValue = this.range.nextValue(random);
        }
        // 5 + nextInt(15) gives an enchantment level of 5 to 19, applied to a fresh single-count
        // copy of the tile.
        resolver.add(new SettingsState(new ItemStack2(Items.currency, nextValue, 0), EnchantmentHelper.addRandomEnchantment(random, new ItemStack2(this.tile.getItem(), 1, this.tile.getMetadata()), 5 + random.nextInt(15))));
    }

    public static boolean assertionsDisabled;

}
