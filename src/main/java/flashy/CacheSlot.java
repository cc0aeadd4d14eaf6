/*
 * Exposes one fixed position of an ItemSlots store as a slot object, so reads, writes and partial
 * takes all go to the store at the stored index. Writes through put and change notices through
 * onChanged both end in flush, which asks the store to mark itself dirty. reconcile compares two
 * stacks of the same type and passes any positive count gain to the onAdjust hook, which, like
 * onRemoved, does nothing here and can be overridden by subclasses.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class CacheSlot
{
    private final int index;
    public int weight;
    public int limit;
    public final ItemSlots store;
    public int score;
    private static boolean assertionsOff;
    private static final long seed;
    
    public boolean isOccupied() {
        boolean b = false;
        if (this.peek() != null) {
            b = true;
        }
        return b;
    }
    
    /**
     * Both checks compare against this slot's own position: true only when the given store is this
     * very instance, compared by reference, and the index is equal.
     */
    public boolean matches(final ItemSlots itemSlots, final int n) {
        boolean b = true;
        if (itemSlots != this.store) {
            b = false;
        }
        else if (n != this.index) {
            b = false;
        }
        return b;
    }
    
    public void onChanged(final Player2 player2, final ItemStack2 itemStack2) {
        this.flush();
    }
    
    public boolean accepts(final ItemStack2 itemStack2) {
        return true;
    }
    
    /**
     * The limit comes from the store's size and not from the limit field; for a SlotCache2 store
     * that is 64.
     */
    public int getLimit() {
        return this.store.getSize();
    }
    
    /**
     * Passes this slot's index; how much is removed, and whether the store recomputes afterwards,
     * is decided by the store's takeItem.
     */
    public ItemStack2 takeAt(final int n) {
        return this.store.takeItem(this.index, n);
    }
    
    /**
     * The stack is written before flushing, so the store is marked dirty only once the new stack
     * is in place.
     */
    public void put(final ItemStack2 itemStack2) {
        this.store.setItem(this.index, itemStack2);
        this.flush();
    }
    
    public boolean belongsTo(final Player2 player2) {
        return true;
    }
    
    static {
        seed = CachedNode.combine(0x1B351205EA953A67L ^ 0xE6C2D17C402A3929L, 0x203EEB61A0BA3241L ^ 0x69088B8EF0D51F71L, MethodHandles.lookup().lookupClass()).findNext(0x5399FBB718934712L ^ 0x5399ABF1551957C5L);
    }
    
    public ItemStack2 peek() {
        return this.store.getItem(this.index);
    }
    
    public boolean isPinned() {
        return true;
    }
    
    private static FlashyException unwrap(final FlashyException ex) {
        return ex;
    }
    
    public void flush() {
        this.store.markDirty();
    }
    
    /**
     * The stack argument is not consulted; every stack gets the same value as getLimit.
     */
    public int weightOf(final ItemStack2 itemStack2) {
        return this.getLimit();
    }
    
    public String getTag() {
        return null;
    }
    
    /**
     * When Flags reports suppression, itemStack4 stays equal to itemStack2, so the difference
     * below is zero and no adjustment is made. Otherwise both stacks must be non-null and share a
     * type; for counts 3 and 5 the gain is 2 and onAdjust receives itemStack2 and 2, while a loss
     * or no change returns early.
     */
    public void reconcile(final ItemStack2 itemStack2, final ItemStack2 itemStack3) {
        final boolean suppressed = Flags.isSuppressed();
        ItemStack2 itemStack4 = itemStack2;
        if (!suppressed) {
            if (itemStack2 == null) {
                return;
            }
            if (itemStack3 == null) {
                return;
            }
            if (itemStack2.getType() != itemStack3.getType()) {
                return;
            }
            itemStack4 = itemStack3;
        }
        final int n = itemStack4.count - itemStack2.count;
        if (n <= 0) {
            return;
        }
        this.onAdjust(itemStack2, n);
    }
    
    protected void onRemoved(final ItemStack2 itemStack2) {
    }
    
    protected void onAdjust(final ItemStack2 itemStack2, final int n) {
    }
    
    public CacheSlot(final ItemSlots store, final int index, final int weight, final int limit) {
        this.store = store;
        this.index = index;
        this.weight = weight;
        this.limit = limit;
    }
}
