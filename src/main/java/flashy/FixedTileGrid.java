/*
 * Lays out a 3x3 container grid, then the player's 27 main inventory slots, then the 9 hotbar
 * slots as 45 segments. getBlockFor moves a stack between the grid and the inventory. Segments 0–8
 * hold container slots 0–8, segments 9–35 hold inventory slots 9–35, and segments 36–44 hold
 * inventory slots 0–8, and getBlockFor's index ranges depend on this order.
 */
package flashy;

public class FixedTileGrid extends BlockAllocator {
    @Override
    public ItemStack2 getBlockFor(Player2 player, int index) {
        // Stays null for a missing or empty slot, when mergeRange returns false, or when no items
        // moved; otherwise it becomes a copy of the stack taken before the move.
        ItemStack2 result = null;
        CacheSlot slot = (CacheSlot) this.segments.get(index);

        try {
            if (slot == null || !slot.isOccupied()) {
                return result;
            }
        } catch (GameException e) {
            throw e;
        }

        ItemStack2 stack = slot.peek();
        result = stack.copy();

        try {
            if (index < 9) {
                // The nine grid slots are moved into the inventory slots 9 to 44
                if (!this.mergeRange(stack, 9, 45, true)) {
                    return null;
                }
            } else if (!this.mergeRange(stack, 0, 9, false)) {
                return null;
            }
        } catch (GameException e) {
            throw e;
        }

        try {
            if (stack.count == 0) {
                slot.put((ItemStack2) null);
            } else {
                slot.flush();
            }
        } catch (GameException e) {
            throw e;
        }

        try {
            // result was copied before mergeRange changed stack, so equal counts mean nothing
            // moved.
            if (stack.count == result.count) {
                return null;
            }
        } catch (GameException e) {
            throw e;
        }

        slot.onChanged(player, stack);
        return result;
    }

    private ItemSlots source;

    public FixedTileGrid(ItemSlots inventory, ItemSlots container) {
        this.source = container;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                // For example, row 1, col 2 maps to container index 5, drawn at x 98, y 35.
                this.addSegment(new CacheSlot(container, col + row * 3, col * 18 + 62, row * 18 + 17));
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSegment(new CacheSlot(inventory, col + row * 9 + 9, col * 18 + 8, 84 + row * 18));
            }
        }

        for (int col = 0; col < 9; ++col) {
            this.addSegment(new CacheSlot(inventory, col, col * 18 + 8, 142));
        }

    }

    @Override
    public boolean accepts(Player2 player) {
        return this.source.isViewing(player);
    }
}
