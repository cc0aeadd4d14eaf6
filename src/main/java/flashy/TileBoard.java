/*
 * Lays out a 45-slot container and manages transfers between its slots. The constructor adds, in
 * order, one result slot read from the painter cache, four grid slots backed by tiles, four
 * single-item worn slots, 27 main inventory slots and 9 hotbar slots. onUpdate refills the result
 * from the registry's match of the grid against the view's world. getBlockFor moves a clicked
 * stack between slot ranges. releaseBlock drops the grid contents and empties the result.
 */
package flashy;

public class TileBoard extends BlockAllocator {

    public DataStore tiles;
    private final Player2 view;
    public boolean visible;
    public ItemSlots painter;

    public TileBoard(Context context, boolean visible, Player2 player) {
        tiles = new DataStore(this, 2, 2);
        painter = new SingleSlotCache();
        this.visible = visible;
        view = player;
        // Index 0 shows painter slot 0, so its contents come from onUpdate and are not stored in
        // tiles.
        addSegment(new ItemPickupSlot(context.owner, tiles, painter, 0, 144, 36));
        for(int i = 0; i < 2; i++) {
            for(int j = 0; j < 2; j++) {
                // Store indices run row by row: i=1, j=0 gives store index 2, drawn at (88, 44).
                addSegment(new CacheSlot(tiles, j + i * 2, 88 + j * 18, 26 + i * 18));
            }
        }
        for(int k = 0; k < 4; k++) {
            final int index2 = k;
            // Worn slots take context slots counted back from the end, so k=0 uses getSlotCount()
            // - 1.
            addSegment(new CacheSlot(context, context.getSlotCount() - 1 - index2, 8, 8 + index2 * 18) {

                @Override
                public int getLimit() {
                    return 1;
                }

                @Override
                public String getTag() {
                    return SlotAllocator.labels[index2];
                }

                @Override
                public boolean accepts(ItemStack2 item) {
                    if(item == null)
                        return false;
                    if(item.getItem() instanceof SlotAllocator)
                        return ((SlotAllocator)item.getItem()).level == index2;
                    // Anything other than a SlotAllocator item or the head block or item is
                    // refused.
                    if(item.getItem() != ItemStack.forBlock(Blocks.headBlock) && item.getItem() != Items.headItem)
                        return false;
                    // Head items only fit the first of these slots
                    return index2 == 0;
                }
            });
        }
        for(int i1 = 0; i1 < 3; i1++) {
            for(int j1 = 0; j1 < 9; j1++) {
                // Main rows start after the nine hotbar slots, so i1=0, j1=0 maps to context slot
                // 9.
                addSegment(new CacheSlot(context, j1 + (i1 + 1) * 9, 8 + j1 * 18, 84 + i1 * 18));
            }
        }
        for(int l1 = 0; l1 < 9; l1++) {
            addSegment(new CacheSlot(context, l1, 8 + l1 * 18, 142));
        }
        // Fills the result slot for the starting grid.
        onUpdate(tiles);
    }

    @Override
    public boolean accepts(Player2 player) {
        return true;
    }

    @Override
    public boolean canMerge(ItemStack2 item, CacheSlot slot) {
        // The result slot never takes merged stacks.
        if(slot.store == painter)
            return false;
        if(!super.canMerge(item, slot))
            return false;
        return true;
    }

    // Slot 0 is the result, 1-4 the grid, 5-8 the worn slots, 9-35 the main inventory and 36-44 the hotbar.
    @Override
    public ItemStack2 getBlockFor(Player2 player, int i) {
        ItemStack2 result = null;
        CacheSlot slot = (CacheSlot)segments.get(i);
        if(slot == null || !slot.isOccupied())
            return result;
        ItemStack2 item = slot.peek();
        result = item.copy();
        if(i == 0) {
            // The result goes to slots 9 to 44 with the reverse flag set, and reconcile is then
            // given the moved copy.
            if(!mergeRange(item, 9, 45, true))
                return null;
            slot.reconcile(item, result);
        } else if(i >= 1 && i < 5) {
            if(!mergeRange(item, 9, 45, false))
                return null;
        } else if(i >= 5 && i < 9) {
            if(!mergeRange(item, 9, 45, false))
                return null;
        } else if(result.getItem() instanceof SlotAllocator && !((CacheSlot)segments.get(5 + ((SlotAllocator)result.getItem()).level)).isOccupied()) {
            int k = 5 + ((SlotAllocator)result.getItem()).level;
            if(!mergeRange(item, k, k + 1, false))
                return null;
        } else if(i >= 9 && i < 36) {
            if(!mergeRange(item, 36, 45, false))
                return null;
        } else if(i >= 36 && i < 45) {
            if(!mergeRange(item, 9, 36, false))
                return null;
        } else if(!mergeRange(item, 9, 45, false)) {
            return null;
        }
        if(item.count == 0)
            slot.put(null);
        else
            slot.flush();
        // If the count did not change, no items moved, so null is returned.
        if(item.count == result.count)
            return null;
        slot.onChanged(player, item);
        return result;
    }

    @Override
    public void releaseBlock(Player2 player) {
        super.releaseBlock(player);
        for(int i = 0; i < 4; i++) {
            ItemStack2 item = tiles.peekItem(i);
            if(item != null)
                player.dropItem(item, false);
        }
        // Only grid items are dropped, and the result is cleared without being dropped.
        painter.setItem(0, null);
    }

    @Override
    public void onUpdate(ItemSlots inventory) {
        painter.setItem(0, ContainerRegistry.getInstance().match(tiles, view.world));
    }
}
