/*
 * Lays out one segment per container slot in a single row, then the player's 27 main and 9 hotbar
 * slots, and moves a clicked stack across to the other group. Indexes below the container's slot
 * count are the container side. The container is viewed from construction until releaseBlock, and
 * access is allowed only while the player is viewing it.
 */
package flashy;

public class SimplePlanner extends BlockAllocator {
    private final ItemSlots slots;

    @Override
    public ItemStack2 getBlockFor(Player2 player,int fromIndex) {
        CacheSlot cacheslot = segments.get(fromIndex);
            if (cacheslot != null && cacheslot.isOccupied()) {
                ItemStack2 itemstack1 = cacheslot.peek();
                ItemStack2 itemstack = itemstack1.copy();
                // container slots move into the player inventory, player slots move into the container
                if (fromIndex < slots.getSlotCount()) {
                    // The player's segments start at the slot count and run to the end of the
                    // segment list.
                    if (!this.mergeRange(itemstack1, slots.getSlotCount(), this.segments.size(), true)) {
                        return null;
                    }
                }
                else if (!this.mergeRange(itemstack1, 0, this.slots.getSlotCount(), false)) {
                    return null;
                }
                // An emptied source is cleared and any remainder is flushed. The copy taken before
                // the move is returned, while null means the move failed.
                if (itemstack1.count == 0) {
                    cacheslot.put(null);
                }
                else {
                    cacheslot.flush();
                }
                return itemstack;
            }
            return null;
    }

    public SimplePlanner(Context cm, ItemSlots itemSlots, Player2 player) {
        super();
        slots = itemSlots;
        // Paired with stopViewing in releaseBlock.
        itemSlots.startViewing(player);
        int inventoryTop = 51;
        int y;
        int x;

        for(x = 0; x < itemSlots.getSlotCount(); ++x) {
            // Container slots sit in one row at y 20 starting from x 44; for example, slot 2 is at
            // x 80.
            this.addSegment(new CacheSlot(itemSlots, x, 44 + x * 18, 20));
        }

        for(y = 0; y < 3; ++y) {
            for(x = 0; x < 9; ++x) {
                this.addSegment(new CacheSlot(cm, x + y * 9 + 9, 8 + x * 18, y * 18 + inventoryTop));
            }
        }

        for(x = 0; x < 9; ++x) {
            // The hotbar y is 58 + 51 = 109, below the last main row at y 87.
            this.addSegment(new CacheSlot(cm, x, 8 + x * 18, 58 + inventoryTop));
        }

    }

    @Override public void releaseBlock(Player2 player) {
        super.releaseBlock(player);
        slots.stopViewing(player);
    }

    @Override
    public boolean accepts(Player2 playerEntity) {
        return slots.isViewing(playerEntity);
    }
}
