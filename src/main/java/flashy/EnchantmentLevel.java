/*
 * Pairs an enchantment with a level as a WeightedItem whose weight is the enchantment's getWeight
 * value at construction.
 */
package flashy;

import flashy.WeightedItem;

public class EnchantmentLevel extends WeightedItem {
    public final int level;
    public final Config3 enchantment;
    public EnchantmentLevel(final Config3 enchantment, final int level) {
        super(enchantment.getWeight());
        this.enchantment = enchantment;
        this.level = level;
    }
}
