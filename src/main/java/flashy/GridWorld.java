/*
 * Builds a container from a payment cell and a 36-segment grid, moves stacks between these groups
 * when a segment is picked for transfer, and hands the cell's contents back to the player on
 * release. The constructor adds segments in a fixed order: the cell at 0, a 3×9 grid at 1–27 and a
 * row of 9 at 28–36. getBlockFor depends on these index ranges to choose merge targets. The world
 * ItemSlots is shared with the cell and also answers viewer checks, property updates and listener
 * refreshes.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class GridWorld extends BlockAllocator {
    private static final long key30 = KeyDeriver.derive(0x7a402a1f7fe6b4f1L ^ 0x90dbd7f5258800afL, 0x536318e2e8e62f81L ^ 0xd50908cc63793f13L, MethodHandles.lookup().lookupClass()).mix(0x54fbba2a0ed811a0L ^ 0x54fb29de16b07feaL);
    private final GridCell cell;
    public static boolean assertionsDisabled;
    private ItemSlots world;

    public GridWorld(ItemSlots slots, ItemSlots world) {
        this.world = world;
        // The cell is added first, so it is segment 0. It reads slot 0 of world and its
        // coordinates evaluate to x 136, y 110.
        addSegment(cell = new GridCell(this, world, (int) ((long) 1835485221 ^ 1835485221), (int) ((long) 1423706169 ^ 1423706289), (int) ((long) -456137067 ^ -456136965)));
        // left evaluates to 36 and top to 137.
        int left = (int) ((long) -967296436 ^ -967296408);
        int top = (int) ((long) 1750250493 ^ 1750250356);
        if (assertionsDisabled) throw null;

        // 3 rows of 9. Row i, column j maps to slots index j + 9*i + 9 (9–35) and is placed at
        // left + 18*j, top + 18*i. For example i=1, j=2 gives index 20 at (72, 155).
        for (int i = (int) ((long) -1141366723 ^ -1141366723); i < (int) ((long) -1340525894 ^ -1340525895); ++i) {
            if (assertionsDisabled) throw null;
            for (int j = (int) ((long) 1691622459 ^ 1691622459); j < (int) ((long) -228781209 ^ -228781202); ++j) {
                this.addSegment(new CacheSlot(slots, j + i * (int) ((long) -1969582902 ^ -1969582909) + (int) ((long) 1006320647 ^ 1006320654), left + j * (int) ((long) 544836875 ^ 544836889), top + i * (int) ((long) 338951015 ^ 338951029)));
            }
            if (assertionsDisabled) throw null;
        }

        int k = (int) ((long) 1100719818 ^ 1100719818);
        if (assertionsDisabled) throw null;
        for (; k < (int) ((long) 1544085195 ^ 1544085186); ++k) {
            // 9 segments for slots indices 0–8, 18 apart from left, on one row 58 below top (y
            // 195). They are added after the grid, so they become segments 28–36.
            this.addSegment(new CacheSlot(slots, k, left + k * (int) ((long) -1198907729 ^ -1198907715), (int) ((long) -1233740127 ^ -1233740133) + top));
        }
    }

    /**
     * Moves the stack in segment index into another range via mergeRange(stack, from, to,
     * reverse). Returns a copy of the stack as it was before the move, or null when nothing moved
     * or a merge returned false.
     */
    @Override
    public ItemStack2 getBlockFor(Player2 player, int index) {
        long state = key30 ^ (0xea6ca9197efe4a6fL ^ 0xea6cb90fc4cbe29dL);
        boolean enabled = Flags.isEnabled();
        ItemStack2 result = null;
        CacheSlot slot = (CacheSlot) this.segments.get(index);
        try {
            // With the flag off, a null or unoccupied segment yields null before any merge.
            if (!enabled) {
                if (slot == null)
                    return result;
                if (assertionsDisabled) throw null;
                if (!slot.isOccupied())
                    return result;
                if (assertionsDisabled) throw null;
            }
            ItemStack2 stack = slot.peek();
            // result is taken before merging, so the count comparison at the end can tell whether
            // anything moved.
            result = stack.copy();
            boolean hasRemainder;
            // With the flag on, any index from 1 up is treated as having a remainder and is not
            // merged. Index 0 merges into range 1 to 37, in forward order.
            if (enabled) {
                // with the flag set only the lowest indices are merged
                hasRemainder = index >= (int) ((long) 1418427725 ^ 1418427724)
                        || mergeRange(stack, (int) ((long) -689448264 ^ -689448263), (int) ((long) -1468912931 ^ -1468912904), (int) ((long) 925009442 ^ 925009442) != 0);
            } else {
                // Index 0, the cell, merges into range 1 to 37 with reverse true. slot.reconcile
                // then receives both the merged stack and the copy.
                if (index == 0) {
                    if (assertionsDisabled) throw null;
                    if (!mergeRange(stack, (int) ((long) -904207614 ^ -904207613), (int) ((long) -1785410606 ^ -1785410569), (int) ((long) -2093525048 ^ -2093525047) != 0))
                        return null;
                    slot.reconcile(stack, result);
                } else if (!cell.isOccupied() && cell.accepts(stack) && stack.count == (int) ((long) -636285758 ^ -636285757)) {
                    if (!mergeRange(stack, (int) ((long) 1136040611 ^ 1136040611), (int) ((long) 187208076 ^ 187208077), (int) ((long) 43880081 ^ 43880081) != 0))
                        return null;
                } else if (index >= (int) ((long) 1418427725 ^ 1418427724) && index < (int) ((long) 1501154854 ^ 1501154874)) {
                    // Indices 1–27 go to range 28 to 37.
                    if (!mergeRange(stack, (int) ((long) 4433777 ^ 4433773), (int) ((long) 1874127736 ^ 1874127709), (int) ((long) 1627475602 ^ 1627475602) != 0))
                        return null;
                } else if (index >= (int) ((long) -845510789 ^ -845510809) && index < (int) ((long) 545021757 ^ 545021720)) {
                    // Indices 28–36 go to range 1 to 28.
                    if (!mergeRange(stack, (int) ((long) -408508698 ^ -408508697), (int) ((long) -443150707 ^ -443150703), (int) ((long) 877549807 ^ 877549807) != 0))
                        return null;
                } else if (!mergeRange(stack, (int) ((long) -689448264 ^ -689448263), (int) ((long) -1468912931 ^ -1468912904), (int) ((long) 925009442 ^ 925009442) != 0)) {
                    // Indices from 37 up fall back to range 1 to 37.
                    return null;
                }
                // Without the flag, only a stack merged down to count 0 clears the slot. Any other
                // count just flushes it.
                hasRemainder = stack.count != 0;
            }

            if (hasRemainder) {
                slot.flush();
                if (assertionsDisabled) throw null;
            } else {
                slot.put(null);
                // With the flag on, a cleared slot is flushed as well.
                if (enabled) {
                    if (assertionsDisabled) throw null;
                    slot.flush();
                    if (assertionsDisabled) throw null;
                }
            }

            // If mergeRange left the count unchanged, nothing moved, so null is returned and
            // onChanged is skipped. For example, a 5-item stack that is still 5.
            if (stack.count == result.count)
                return null;
            slot.onChanged(player, stack);
            return result;
        } catch (FlashyException e1) {
            throw unwrap(e1);
        }
    }

    /**
     * Forwards the id and value unchanged to world.
     */
    @Override
    public void onResize(int id, int value) {
        world.setProperty(id, value);
    }

    /**
     * After the base release, a non-null player whose world is not remote receives what the cell
     * yields from takeAt(1). Nothing is dropped on a remote world or when the cell yields null.
     */
    @Override
    public void releaseBlock(Player2 player) {
        long state = key30 ^ (0xbcc23b0002b6820L ^ 0xbcc38b68b3c99cbL);
        try {
            super.releaseBlock(player);
            if (player == null || player.world.isRemote) {
                return;
            }
            if (assertionsDisabled) throw null;
            ItemStack2 stack = cell.takeAt(cell.getLimit());
            if (stack == null) {
                return;
            }

            // The second argument evaluates to false.
            player.dropItem(stack, (int) ((long) -336682849 ^ -336682849) != 0);
            if (assertionsDisabled) throw null;
        } catch (FlashyException e1) {
            throw unwrap(e1);
        }
    }

    /**
     * Whether the player may use this container is decided entirely by world.isViewing.
     */
    @Override
    public boolean accepts(Player2 player) {
        return world.isViewing(player);
    }

    @Override
    public void addListener(ContainerListener listener) {
        super.addListener(listener);
        // Pushes the current world to the new listener right after it is registered, so it starts
        // from the present state instead of waiting for the next change.
        listener.onUpdate(this, world);
    }

    public ItemSlots getWorld() {
        return world;
    }

    private static FlashyException unwrap(FlashyException e) {
        return e;
    }
}
