/*
 * A take-only slot that counts the items leaving it and, when removal is reported, hands that
 * count to the stack's inventoryTick and sends the player messages chosen by the stack's item.
 * takeAt and onAdjust add to pendingCount, and onRemoved consumes and resets it. That happens only
 * while Flags.isRemote() is true, so otherwise the count keeps growing. onChanged also walks the
 * per-index stacks ContainerRegistry supplies for the attached store, consuming one item per
 * occupied index and refilling emptied ones.
 */
package flashy;

public class ItemPickupSlot
extends CacheSlot {

    /**
     * Items taken since the last report; reset to zero by each remote onRemoved.
     */
    private int pendingCount;
    private final DataStore inventory;
    private final Player2 player;

    @Override
    public ItemStack2 takeAt(int amount) {
        if (isOccupied()) {
            // Clamped to what the slot holds, so asking for 10 from a stack of 3 adds 3 before the
            // superclass performs the take.
            this.pendingCount += Math.min(amount, this.peek().count);
        }
        return super.takeAt(amount);
    }

    @Override
    protected void onAdjust(ItemStack2 stack, int amount) {
        this.pendingCount += amount;
        // Reports at once, so this amount and any earlier takes reach inventoryTick together.
        this.onRemoved(stack);
    }

    @Override
    protected void onRemoved(ItemStack2 stack) {
        if (Flags.isRemote()) {
            if (this.pendingCount > 0) {
                stack.inventoryTick(player.world, player, this.pendingCount);
            }
            this.pendingCount = 0;
            // Each check is independent, so one stack can send several messages; a Queen whose r()
            // differs from KindState.a sends both i and o.
            if (stack.getItem() == ItemStack.fromBlock(Blocks.ai)) {
                player.sendMessage(Message2.h);
            }
            if (stack.getItem() instanceof Queen) {
                player.sendMessage(Message2.i);
            }
            if (stack.getItem() == ItemStack.fromBlock(Blocks.al)) {
                player.sendMessage(Message2.j);
            }
            if (stack.getItem() instanceof SkillAction) {
                player.sendMessage(Message2.l);
            }
            if (stack.getItem() == Items.P) {
                player.sendMessage(Message2.m);
            }
            if (stack.getItem() == Items.aZ) {
                player.sendMessage(Message2.n);
            }
            if (stack.getItem() instanceof Queen && ((Queen)stack.getItem()).r() != KindState.a) {
                player.sendMessage(Message2.o);
            }
            if (stack.getItem() instanceof Gear) {
                player.sendMessage(Message2.r);
            }
            if (stack.getItem() == ItemStack.fromBlock(Blocks.bC)) {
                player.sendMessage(Message2.E);
            }
            if (stack.getItem() == ItemStack.fromBlock(Blocks.X)) {
                player.sendMessage(Message2.G);
            }
            if (stack.getItem() == Items.ao && stack.getMetadata() == 1) {
                player.sendMessage(Message2.M);
            }
        }
    }

    @Override
    public boolean accepts(ItemStack2 stack) {
        // Nothing can be placed here; the slot only hands items out.
        return false;
    }

    @Override
    public void onChanged(Player2 p, ItemStack2 stack) {
        int i;
        this.onRemoved(stack);
        // Index i of this array pairs with index i of the attached store.
        ItemStack2[] inv = ContainerRegistry.getInstance().getStacksFor(this.inventory, p.world);
        for (i = 0; i < inv.length; ++i) {
            ItemStack2 current = this.inventory.getItem(i);
            ItemStack2 j = inv[i];
            if (current != null) {
                // Consumes one item from each occupied index before the registry's stack is
                // considered.
                this.inventory.takeItem(i, 1);
            }
            if (j == null) continue;
            // An index emptied by that take receives the registry's stack directly.
            if (this.inventory.getItem(i) == null) {
                this.inventory.setItem(i, j);
                continue;
            }
            // leftovers the player cannot hold are dropped
            if (player.inventory.accepts(j)) continue;
            player.dropItem(j, false);
        }
    }

    public ItemPickupSlot(Player2 player, DataStore inventory, ItemSlots slots, int pool, int index, int weight) {
        super(slots, pool, index, weight);
        this.player = player;
        this.inventory = inventory;
    }
}
