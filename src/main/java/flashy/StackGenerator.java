/*
 * Weighted generator that copies a template stack, may set a random damage value on the copy, and
 * may add a random enchantment to it. withFraction and withShuffle return this, so they chain
 * after the constructor, before generate is called. generate only changes the copy obtained from
 * copy() and reads the template's max damage. Flags.isActive decides whether fraction controls
 * damage and shuffle controls enchanting, or fraction alone controls enchanting.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class StackGenerator extends WeightedItem {

    public static boolean assertionsDisabled;
    private static final long cipherKey;

    static {
        cipherKey = CachedNode.combine(0x921fc447566048d6L ^ 0x8d82c73132814768L, 0x70b901563820a299L ^ 0x3537e32c4b93f1c8L, MethodHandles.lookup().lookupClass()).findNext(0xb9d4ea8ca13ecd29L ^ 0xb9d43c22bc467012L);
    }

    private final ItemStack2 stack;
    /**
     * A fraction of 0, the default, means no damage is set; shuffle defaults to false.
     */
    private float fraction;
    private boolean shuffle;

    public StackGenerator(ItemStack2 itemStack2, int n) {
        super(n);
        this.stack = itemStack2;
    }

    public StackGenerator withFraction(float f) {
        this.fraction = f;
        return this;
    }

    public StackGenerator withShuffle() {
        this.shuffle = true;
        return this;
    }

    public ItemStack2 generate(Random random) {
        long l = cipherKey ^ (0x6cba1523bbf9d5d5L ^ 0x6cba73ad984a5fb3L);
        boolean bl = Flags.isActive();
        ItemStack2 itemStack2 = this.stack.copy();
        int n;
        try {
            float f = this.fraction;
            // Sign of fraction as 1, 0, or -1; NaN is neither greater than nor equal to zero, so
            // it gives -1.
            n = f > 0.0f ? 1 : f == 0.0f ? 0 : -1;
        } catch (FlashyException flashyException) {
            throw StackGenerator.rethrow(flashyException);
        }
        // with the flag clear a non-zero fraction alone decides on enchanting
        if (bl) {
            if (n > 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                // Damage cap as a share of the template's max damage, never below 1; for example,
                // fraction 0.25 and max damage 100 give 25.
                int n2 = Math.max(1, (int) (this.fraction * this.stack.getMaxDamage()));
                // The nested nextInt calls skew the subtracted amount toward small values; with
                // max damage 100 and cap 25, the value falls in 76..100 and is then clamped to 25.
                int n3 = itemStack2.getMaxDamage() - random.nextInt(random.nextInt(n2) + 1);
                if (n3 > n2) {
                    if (assertionsDisabled) {
                        throw null;
                    }
                    n3 = n2;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                // Keeps the damage at least 1, for example when the copy's max damage is 0.
                if (n3 < 1) {
                    n3 = 1;
                }
                itemStack2.setDamage(n3);
            }
            // From here on, n means whether shuffle is on, so with the flag set the enchanting
            // decision no longer depends on fraction.
            n = this.shuffle ? 1 : 0;
        }
        try {
            if (n == 0) {
                return itemStack2;
            }
            // Passes the copy and level 30 to addRandomEnchantment and then returns the same copy
            // reference.
            EnchantmentHelper.addRandomEnchantment(random, itemStack2, 30);
        } catch (FlashyException flashyException) {
            throw StackGenerator.rethrow(flashyException);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return itemStack2;
    }

    private static FlashyException rethrow(FlashyException flashyException) {
        return flashyException;
    }
}
