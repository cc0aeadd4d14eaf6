/*
 * Restricts one slot, owned by a GridWorld, to certain payment stacks and a limit of one. accepts
 * compares the stack's item by reference against payment items from Items: with Flags.isActive()
 * it checks up to four of them, otherwise only the first. getLimit evaluates to 1, and GridWorld
 * passes that value to takeAt when emptying the cell on release.
 */
package flashy;

import java.lang.invoke.MethodHandles;

class GridCell extends CacheSlot {
    public static boolean assertionsDisabled;
    final GridWorld owner;
    private static final long key = KeyDeriver.derive(0x3921724fab3e2cbdL ^ 0xfa050fc702e6f47aL, 0xb657c9797eeebd65L ^ 0xb5fdaf5037d78418L, MethodHandles.lookup().lookupClass()).mix(0x3fa468a18f5cf839L ^ 0x3fa4634f1667e6f6L);

    public GridCell(GridWorld owner, ItemSlots slots, int index, int x, int y) {
        super(slots, index, x, y);
        this.owner = owner;
    }

    @Override
    public boolean accepts(ItemStack2 stack) {
        long state = key ^ (0x14b0522a046e7e94L ^ 0x14b03cd53c96feddL);
        boolean enabled = Flags.isActive();
        int result;
        try {
            // With the flag on, a null stack is rejected: 235032654 ^ 235032654 is 0, so false is
            // returned.
            if (enabled && stack == null) {
                if (assertionsDisabled) throw null;
                result = (int) ((long) 235032654 ^ 235032654);
                return result != 0;
            }

            ItemStack item = stack.getItem();
            ItemStack expected = Items.primaryPayment;
            // without the flag only the first item is accepted
            if (enabled && item != expected) {
                // Each later comparison runs only if the one before it failed, so expected ends as
                // the first payment item that matches, or as quaternaryPayment.
                if (assertionsDisabled) throw null;
                item = stack.getItem();
                expected = Items.secondaryPayment;
                if (item != expected) {
                    item = stack.getItem();
                    expected = Items.tertiaryPayment;
                    if (item != expected) {
                        item = stack.getItem();
                        expected = Items.quaternaryPayment;
                    }
                }
            }

            if (item != expected) {
                result = (int) ((long) 83748697 ^ 83748697);
                if (assertionsDisabled) throw null;
                return result != 0;
            }
        } catch (FlashyException e1) {
            throw unwrap(e1);
        }
        // -1478062186 ^ -1478062185 is 1, so a matching stack is accepted.
        result = (int) ((long) -1478062186 ^ -1478062185);
        return result != 0;
    }

    private static FlashyException unwrap(FlashyException e) {
        return e;
    }

    @Override
    public int getLimit() {
        // -866819411 ^ -866819412 evaluates to 1.
        return (int) ((long) -866819411 ^ -866819412);
    }
}
