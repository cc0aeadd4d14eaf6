/*
 * Sums each visited enchantment's measure result for context into total, which keeps growing
 * across visits until reset.
 */
package flashy;

final class LevelSum implements EnchantVisitor
{

    @Override
    public void visitEnchant(Config3 enchantment, int i)
    {
        int enchantableLevel = enchantment.measure(i, context);
        total += enchantableLevel;
    }

    public Attribute2 context;
    public int total;
}
