/*
 * Shows a container made of whole nine-slot rows above the player's main inventory and hotbar, and
 * moves a stack between the two groups in getBlockFor. The constructor registers the player as a
 * viewer of the container, and releaseBlock unregisters them after the superclass release. accepts
 * holds only while that viewing lasts. Container segments come first, so the index compared
 * against columns * 9 decides the direction of a move.
 */
package flashy;

public class TileGrid extends BlockAllocator {
    public ItemSlots getSource() {
        try {
            return source;
        } catch (GameException e) {
            throw e;
        }
    }

    @Override
    public ItemStack2 getBlockFor(Player2 player, int index) {
        // Returns null for a missing or empty slot or when mergeRange returns false, else a copy
        // of the stack from before the move; counts are not compared, so the copy is returned
        // whenever mergeRange succeeds.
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
            if (index < this.columns * 9) {
                // Container slots are moved into the inventory slots behind them
                if (!this.mergeRange(stack, this.columns * 9, this.segments.size(), true)) {
                    return null;
                }
            } else if (!this.mergeRange(stack, 0, this.columns * 9, false)) {
                return null;
            }
        } catch (GameException e) {
            throw e;
        }

        try {
            if (stack.count == 0) {
                slot.put((ItemStack2) null);
                return result;
            }
        } catch (GameException e) {
            throw e;
        }

        slot.flush();
        return result;
    }

    private int columns;
    private ItemSlots source;

    public TileGrid(ItemSlots inventory, ItemSlots container, Player2 player) {
        this.source = container;
        // The number of nine-slot container rows; integer division drops any remainder, so 27
        // slots give 3 and 54 give 6.
        this.columns = container.getSlotCount() / 9;
        // Paired with stopViewing in releaseBlock.
        container.startViewing(player);
        // Moves the inventory rows by 18 pixels for each container row beyond four: 3 rows give
        // -18, putting the hotbar at y 143, and 6 rows give 36, putting it at y 197.
        int offset = (this.columns - 4) * 18;

        for (int row = 0; row < this.columns; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSegment(new CacheSlot(container, col + row * 9, col * 18 + 8, row * 18 + 18));
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSegment(new CacheSlot(inventory, col + row * 9 + 9, col * 18 + 8, 103 + row * 18 + offset));
            }
        }

        for (int col = 0; col < 9; ++col) {
            this.addSegment(new CacheSlot(inventory, col, col * 18 + 8, 161 + offset));
        }

    }

    @Override
    public void releaseBlock(Player2 player) {
        try {
            super.releaseBlock(player);
        } catch (GameException e) {
            throw e;
        }
        this.source.stopViewing(player);
    }

    @Override
    public boolean accepts(Player2 player) {
        return this.source.isViewing(player);
    }
}
