/*
 * Item that, when used on a living creature, gives it the stack's display name, marks it
 * persistent and uses up one item. Other entities go to the parent behavior.
 */
package flashy;

public class ContainerInteractBlock extends ItemStack {

    public ContainerInteractBlock(){
        setCreativeTab(Kind.THETA);
    }

    @Override
    public boolean onBlockActivated(ItemStack2 stack, Player2 player, Entity2 entity)
    {
        // An unnamed stack does nothing and is not consumed, whatever the target entity is.
        if (!stack.hasDisplayName()) {
            return false;
        } else if (!(entity instanceof LivingCreature)) {
            return super.onBlockActivated(stack, player, entity);
        } else {
            LivingCreature entitylivingbase = (LivingCreature)entity;
            entitylivingbase.setCustomName(stack.getDisplayName());
            entitylivingbase.markPersistent();
            stack.count -= 1;
            return true;
        }
    }


}
