/*
 * Ray-traces from the player, and when the hit block has material STATE_16 and the player may act
 * there, spends one item and yields an Items.block stack. If the stack is used up, the new stack
 * is returned in its place. Otherwise it goes into the inventory or, if that fails, is given to
 * the player.
 */
package flashy;

public class UseItemAction2 extends ItemStack {
    public UseItemAction2() {
        setKind(Kind.KAPPA);
    }

    @Override
    public ItemStack2 perform(ItemStack2 curStack, World world, Player2 player) {
        HitResult target = rayTrace(world, player, true);

        // Misses and hits on anything other than a block return the stack untouched.
        if (target == null || target.type != RayTraceType.BLOCK) {
            return curStack;
        }

        Vector32 blockPos = target.getPos();
        if (!world.canInteract(player, blockPos) || !player.canPlaceItem(blockPos.stepBy(target.side), target.side, curStack)) {
            return curStack;
        }
        BindingState targetState = world.getState(blockPos);
        if (targetState.getType().getMaterial() != BlockState2.STATE_16) {
            return curStack;
        }

        curStack.count -= 1;
        // The stat entry is chosen by this item's index from ItemStack.indexOf.
        player.notifyPlayer(Action3.useStats[ItemStack.indexOf(this)]);

        if (curStack.count <= 0) {
            return new ItemStack2(Items.block);
        }
        // drop the filled item when it does not fit into the inventory
        if (!player.inventory.addItem(new ItemStack2(Items.block))) {
            player.giveItem(new ItemStack2(Items.block, 1, 0), false);
        }

        return curStack;
    }
}
