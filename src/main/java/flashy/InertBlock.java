/*
 * Item that reports itself solid and creates no entity, returning null.
 */
package flashy;

public class InertBlock extends ItemStack {
    public Message createEntity(ItemStack2 item, World world, Player2 player) {

        return null;
    }
    @Override
    public boolean isSolid(){
        return true;
    }


}
