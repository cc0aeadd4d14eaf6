/*
 * A take-only slot that adds up the items leaving it and, on removal, turns that count into
 * experience orbs scaled by a per-stack weight from TransformRegistry. takeAt and onAdjust fill
 * xpBuffer; onRemoved clears it on every call but spawns orbs only off the client and off remote
 * worlds.
 */
package flashy;

public class XpOrbSlot
extends CacheSlot {

    private int xpBuffer;
    private Player2 host;

    @Override
    protected void onRemoved(ItemStack2 stack) {
        stack.inventoryTick(this.host.world, this.host, this.xpBuffer);
        if (!Flags.isClient() && !this.host.world.remote) {
            int total = this.xpBuffer;
            float multi = TransformRegistry.getInstance().getWeight(stack);
            // A weight of 0 yields no orbs; a weight of 1 or more leaves the count unscaled.
            if (multi == 0.0f) {
                total = 0;
            } else if (multi < 1.0f) {
                // fractional experience is rounded up with matching probability
                int k = FastMath.floor((float)total * multi);
                // Example: 5 items at weight 0.3 give 1.5, so k starts at 1 and becomes 2 half the
                // time.
                if (k < FastMath.ceil((float)total * multi) && Math.random() < (double)((float)total * multi - (float)k)) {
                    ++k;
                }
                total = k;
            }
            while (total > 0) {
                // Orb values come from ExperienceOrb.getValueTier for what remains, until the
                // total is spent.
                int k = ExperienceOrb.getValueTier(total);
                total-=k;
                this.host.world.addEntity(new ExperienceOrb(this.host.world, this.host.x, this.host.y + 0.5, this.host.z + 0.5, k));
            }
        }
        this.xpBuffer = 0;
        if (stack.getItem() == Items.j) {
            this.host.sendMessage(Message2.k);
        }
        if (stack.getItem() == Items.aV) {
            this.host.sendMessage(Message2.p);
        }
    }

    @Override
    public void onChanged(Player2 p, ItemStack2 stack) {
        this.onRemoved(stack);
        super.onChanged(p, stack);
    }

    @Override
    public boolean accepts(ItemStack2 stack) {
        return false;
    }

    @Override
    public ItemStack2 takeAt(int amount) {
        if (this.isOccupied()) {
            this.xpBuffer+=Math.min(amount, this.peek().count);
        }
        return super.takeAt(amount);
    }

    public XpOrbSlot(Player2 host, ItemSlots slots, int pool, int index, int weight) {
        super(slots, pool, index, weight);
        this.host = host;
    }

    @Override
    protected void onAdjust(ItemStack2 stack, int amount) {
        this.xpBuffer+=amount;
        this.onRemoved(stack);
    }
}
