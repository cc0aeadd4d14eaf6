/*
 * Builds a slot layout over an entity's item slots and the player's inventory, then moves a
 * clicked stack to the other side on request. Segment 0 takes a saddle and segment 1 takes armor.
 * Next come 15 chest segments when the entity has a chest, then 27 main inventory segments and 9
 * hotbar segments. The item slots are viewed from construction until releaseBlock, and access also
 * needs the entity alive and close by.
 */
package flashy;

public class RuledPlanner extends BlockAllocator {
    private ItemSlots slots;
    private Flagged flagged;

    @Override
    public boolean accepts(Player2 playerEntity) {
        // Open only while the player is viewing the slots, the entity is alive, and the player is
        // within 8 units of it.
        return !slots.isViewing(playerEntity) ? false : (!flagged.isAlive() ? false : flagged.distanceTo((Entity2) playerEntity) < 8.0f);
    }

    @Override
    public ItemStack2 getBlockFor(Player2 entity,int fromIndex) {
        CacheSlot cacheslot = segments.get(fromIndex);
        if (cacheslot != null && cacheslot.isOccupied()) {
            ItemStack2 itemstack1 = cacheslot.peek();
            ItemStack2 itemstack = itemstack1.copy();
            // Indexes below the item slot count are container segments, and their stack goes to
            // the segments from the slot count to the end of the list, passing true to mergeRange.
            if (fromIndex < slots.getSlotCount()) {
                if (!this.mergeRange(itemstack1, slots.getSlotCount(), this.segments.size(), true)) {
                    return null;
                }
            }
            else if (this.getSegment(1).accepts(itemstack1) && !this.getSegment(1).isOccupied()) {
                if (!this.mergeRange(itemstack1, 1, 2, false)) {
                    return null;
                }
            }
            else if (this.getSegment(0).accepts(itemstack1)) {
                if (!this.mergeRange(itemstack1, 0, 1, false)) {
                    return null;
                }
            }
            else if (slots.getSlotCount() <= 2 || !this.mergeRange(itemstack1, 2, slots.getSlotCount(), false)) {
                return null;
            }

            // mergeRange reduces the stack in place, so an emptied source is cleared and any
            // remainder is flushed. The copy taken before the move is returned, while null means
            // nothing moved.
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

    public RuledPlanner(ItemSlots inventory, ItemSlots itemSlots, Flagged f, Player2 player) {
        super();
        this.slots = itemSlots;
        this.flagged = f;
        // With 3 chest rows, yOffset is (3 - 4) * 18 = -18, so the main rows start at y 84 and the
        // hotbar sits at y 142.
        int chestRows = 3;
        itemSlots.startViewing(player);
        // vertical shift applied to the player inventory rows
        int yOffset = (chestRows - 4) * 18;
        addSegment(new RuledPlanner$1(itemSlots, 0, 8, 18));
        addSegment(new RuledPlanner$2(itemSlots, 1, 8, 36, f));

        if (f.hasChest()) {
            for(int row = 0; row < chestRows; ++row) {
                for(int col = 0; col < 5; ++col) {
                    // Chest segments use item slot indexes 2 to 16, five per row; for example, row
                    // 1, column 2 is index 9 at x 116, y 36.
                    this.addSegment(new CacheSlot(itemSlots, 2 + col + row * 5, 80 + col * 18, 18 + row * 18));
                }
            }
        }

        for(int l = 0; l < 3; ++l) {
            for(int i1 = 0; i1 < 9; ++i1) {
                // Main inventory rows use player slots 9 to 35, and the hotbar loop below uses
                // slots 0 to 8.
                this.addSegment(new CacheSlot(inventory, i1 + l * 9 + 9, 8 + i1 * 18, 102 + l * 18 + yOffset));
            }
        }
        for(int k = 0; k < 9; ++k) {
            this.addSegment(new CacheSlot(inventory, k, 8 + k * 18, 160 + yOffset));
        }
    }

    @Override public void releaseBlock(Player2 player) {
        super.releaseBlock(player);
        slots.stopViewing(player);
    }
}
