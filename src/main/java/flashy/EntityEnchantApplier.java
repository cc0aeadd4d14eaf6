/*
 * Passes each visited enchantment and its int to update, with preset entity and source fields.
 */
package flashy;

final class EntityEnchantApplier implements EnchantVisitor
{

    @Override
    public void visitEnchant(Config3 enchantment, int i)
    {
        enchantment.update(entity, source, i);
    }

    public Entity2 entity;
    public Entity source;
}
