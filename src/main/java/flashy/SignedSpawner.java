/*
 * Adds a trade between currency and a fixed item, with its direction set by the sign of a count
 * from an optional RandomRange. A positive count means that many currency items buy one tile; a
 * negative count means one currency item buys that many tiles. Both constructors store the item so
 * emit can read its item and metadata.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

class SignedSpawner implements ActionEmitter {
    public ItemStack2 tile;
    public RandomRange range;
    private static final long seed = KeyDeriver.forClass(0x26c1adfa5fd62af9L ^ 0x6693af9a1edab66eL, 0x761413b347e00bL ^ 0x5807c0c50843a2f2L, MethodHandles.lookup().lookupClass()).derive(0x2a867aa5f346736aL ^ 0x2a86030fb056abaaL);

    /**
     * Stores the given ItemStack2 reference directly, whereas the other constructor wraps an
     * ItemStack in a new ItemStack2.
     */
    public SignedSpawner(final ItemStack2 stack, final RandomRange range) {
        this.tile = stack;
        this.range = range;
    }

    public SignedSpawner(final ItemStack itemStack, final RandomRange range) {
        this.tile = new ItemStack2(itemStack);
        this.range = range;
    }

    @Override
    public void emit(final Resolver resolver, final Random random) {
        final long key = SignedSpawner.seed ^ (0xabe75ab7ed01ac8aL ^ 0xabe7491a60618a01L);
        final boolean inactive = Flags.isInactive();
        // Without a range the count stays 1, giving one currency for one tile.
        int nextValue = 1;
        if (inactive || this.range != null) {
            if (!inactive && SignedSpawner.assertionsDisabled) {
                throw null;
            }
            nextValue = this.range.nextValue(random);
        }
        ItemStack2 itemStack2;
        ItemStack2 itemStack3;
        // a negative value swaps the sides: one currency item buys that many tiles
        if (nextValue < 0 && !inactive) {
            itemStack2 = new ItemStack2(Items.currency, 1, 0);
            itemStack3 = new ItemStack2(this.tile.getItem(), -nextValue, this.tile.getMetadata());
        }
        else {
            // A count of 0 lands here and yields zero currency for one tile.
            itemStack2 = new ItemStack2(Items.currency, nextValue, 0);
            itemStack3 = new ItemStack2(this.tile.getItem(), 1, this.tile.getMetadata());
        }
        // The currency-side stack is always first and the tile-side stack second.
        resolver.add(new SettingsState(itemStack2, itemStack3));
    }

    public static boolean assertionsDisabled;

}
