/*
 * Adds an entry that pairs a count of one fixed stack with currency. The count comes from an
 * optional RandomRange and defaults to 1. The entry is added only when Flags.isActive() is true.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class EmitTileAction implements ActionEmitter {
    public ItemStack tile;
    public RandomRange range;
    private static final long seed = KeyDeriver.forClass(0x93b8b58614571dcaL ^ 0xe152346f88e1b809L, 0x8883f919c35dc3f3L ^ 0xb7166cb5bc7bd761L, MethodHandles.lookup().lookupClass()).derive(0xa20ab129e3e8f0ffL ^ 0xa20a1b86b1ca247dL);

    public EmitTileAction(final ItemStack tile, final RandomRange range) {
        this.tile = tile;
        this.range = range;
    }

    @Override
    public void emit(final Resolver resolver, final Random random) {
        final long key = EmitTileAction.seed ^ (0xe844f19dd1cfda1dL ^ 0xe8449c03068f2725L);
        final boolean active = Flags.isActive();
        // Without a range the tile count stays 1.
        int nextValue = 1;
        if (!active) {
            return;
        }
        if (this.range != null) {
            if (EmitTileAction.assertionsDisabled) {
                throw null;
            }
            nextValue = this.range.nextValue(random);
        }
        // The tile stack, with metadata 0, is the first argument and currency the second.
        resolver.add(new SettingsState(new ItemStack2(this.tile, nextValue, 0), Items.currency));
    }

    public static boolean assertionsDisabled;

}
