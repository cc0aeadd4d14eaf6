package flashy;

final class EntityEnchantRemover implements EnchantVisitor
{

    @Override
    public void visitEnchant(Action2 enchantment, int i)
    {
        enchantment.apply(entity, source, i);
    }

    public Entity source;
    public Entity2 entity;
}
