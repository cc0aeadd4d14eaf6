package flashy;

final class LevelSum implements EnchantVisitor
{

    @Override
    public void visitEnchant(Action2 enchantment, int i)
    {
        int enchantableLevel = enchantment.measure(i, context);
        total += enchantableLevel;
    }

    public Selector context;
    public int total;
}
