/*
 * Adds a three-part entry: a count of the first item, one currency and a count of the second item.
 * Each count comes from its own optional RandomRange and defaults to 1. The first range is
 * consulted before the active check, and the entry is added only when Flags.isActive() is true.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class PairedSpawner implements ActionEmitter {
    public ItemStack2 first;
    public RandomRange range;
    public ItemStack2 second;
    public RandomRange secondRange;
    private static final long seed = KeyDeriver.forClass(0x1e7a120afff9da20L ^ 0xe4ee70d6b6bb52a9L, 0xd2452add9d8259e6L ^ 0x11833e28a6cccb3fL, MethodHandles.lookup().lookupClass()).derive(0xa348b5a2d3baffe3L ^ 0xa348651b735356f7L);

    /**
     * Both ItemStack arguments are wrapped in new ItemStack2 objects, so item and metadata are
     * fixed at construction.
     */
    public PairedSpawner(final ItemStack itemStack, final RandomRange range, final ItemStack itemStack2, final RandomRange secondRange) {
        this.first = new ItemStack2(itemStack);
        this.range = range;
        this.second = new ItemStack2(itemStack2);
        this.secondRange = secondRange;
    }

    @Override
    public void emit(final Resolver resolver, final Random random) {
        final long key = PairedSpawner.seed ^ (0x9944ee9e63af19f8L ^ 0x9944dec6a2dfab2fL);
        final boolean active = Flags.isActive();
        int nextValue = 1;
        if (!active || this.range != null) {
            if (active && PairedSpawner.assertionsDisabled) {
                throw null;
            }
            nextValue = this.range.nextValue(random);
        }
        int nextValue2 = 1;
        // When inactive, nothing is added and the second range is not drawn.
        if (!active) {
            return;
        }
        if (this.secondRange != null) {
            if (PairedSpawner.assertionsDisabled) {
                throw null;
            }
            nextValue2 = this.secondRange.nextValue(random);
        }
        // Order is first stack, one currency, second stack; ranges (2,4) and (1,1) give 2 to 4 of
        // the first item and exactly 1 of the second.
        resolver.add(new SettingsState(new ItemStack2(this.first.getItem(), nextValue, this.first.getMetadata()), new ItemStack2(Items.currency), new ItemStack2(this.second.getItem(), nextValue2, this.second.getMetadata())));
    }

    public static boolean assertionsDisabled;

}
