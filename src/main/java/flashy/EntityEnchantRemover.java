/*
 * Hands each visited enchantment and its int to apply, using entity and source set beforehand.
 */
package flashy;

final class EntityEnchantRemover implements EnchantVisitor
{

    @Override
    public void visitEnchant(Config3 enchantment, int i)
    {
        enchantment.apply(entity, source, i);
    }

    public Entity source;
    public Entity2 entity;
}
