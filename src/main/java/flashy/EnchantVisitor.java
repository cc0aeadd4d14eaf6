package flashy;

interface EnchantVisitor
{

    public abstract void visitEnchant(Action2 enchantment, int i);
}
