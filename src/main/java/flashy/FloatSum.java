/*
 * Adds each enchantment's weightFor result under context into total; reset total before reusing an
 * instance.
 */
package flashy;

final class FloatSum implements EnchantVisitor
{

    @Override
    public void visitEnchant(Config3 enchantment, int i)
    {
        float itemWeight = enchantment.weightFor(i, context);
        total += itemWeight;
    }

    public float total;
    public MobType context;

}
