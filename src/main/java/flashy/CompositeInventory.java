/*
 * Joins two ConnectionTarget parts into one inventory whose slot range is the first part's slots
 * followed by the second's. Slot reads and writes are routed by comparing the index with the first
 * part's slot count and shifting it down for the second part, while attach, markDirty, reset,
 * startViewing and stopViewing go to the first part and then the second. Owner, version and type
 * name come from the first part alone, whereas name, custom-name and lock checks consult both. The
 * constructor links the parts' owners when one is locked, in a direction that depends on
 * Flags.isClient().
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class CompositeInventory implements ConnectionTarget {

    /**
     * Set only in the constructor, and the methods below call into both parts with no null checks.
     */
    private ConnectionTarget first;
    private ConnectionTarget second;

    /**
     * Returned by getName only when neither part has a custom name.
     */
    private String name;

    public static boolean assertionsOff;

    private static final long classKey = Keys.forClass(0xf2f2c814a48b3615L ^ 0xaad5d9f32ec3fa1L,
            0x8ae4ed90ff0a0d97L ^ 0x7d7698b8c22ec045L, MethodHandles.lookup().lookupClass())
            .derive(0xf480daec098ac29eL ^ 0xf480926d1207e626L);

    public CompositeInventory(String name, ConnectionTarget first, ConnectionTarget second) {
        // Read once, this decides whether null parts are substituted and which way owners are
        // linked.
        boolean isClient = Flags.isClient();

        this.name = name;
        if (isClient) {
            // a missing part is replaced by the other one
            if (first == null) {
                if (assertionsOff) {
                    throw null;
                }
                first = second;
            }
            if (second == null) {
                if (assertionsOff) {
                    throw null;
                }
                second = first;
            }
            this.first = first;
            this.second = second;
            // A locked first part pushes its owner onto the second and returns, so the second
            // part's lock state is never checked on this path.
            if (first.isLocked()) {
                if (assertionsOff) {
                    throw null;
                }
                second.attach(first.getOwner());
                return;
            }
            if (assertionsOff) {
                throw null;
            }
            boolean secondChanged = second.isLocked();
            if (assertionsOff) {
                throw null;
            }
            if (secondChanged) {
                first.attach(second.getOwner());
            }
            return;
        }
        // Outside the client path the parts are stored as given, with no substitution, and the
        // link runs the other way: a locked first part attaches to the second part's owner.
        this.first = first;
        this.second = second;
        if (first.isLocked()) {
            first.attach(second.getOwner());
        }
    }

    @Override
    public int getSize() {
        return (int) ((long) 2100975566 ^ 2100975566);
    }

    // the slots of the second part follow those of the first
    @Override
    public ItemStack2 getItem(int slot) {
        // With a 27-slot first part, slot 30 becomes slot 3 of the second part, while slots below
        // 27, negative ones included, go to the first part unchanged.
        if (slot >= first.getSlotCount()) {
            slot -= first.getSlotCount();
            ItemStack2 stack = second.getItem(slot);
            if (assertionsOff) {
                throw null;
            }
            return stack;
        }
        return first.getItem(slot);
    }

    @Override
    public Storage getOwner() {
        // The second part's owner is never consulted here, even when the two differ.
        return first.getOwner();
    }

    @Override
    public void setItem(int slot, ItemStack2 stack) {
        if (slot >= first.getSlotCount()) {
            slot -= first.getSlotCount();
            second.setItem(slot, stack);
            if (assertionsOff) {
                throw null;
            }
            return;
        }
        first.setItem(slot, stack);
    }

    @Override
    public void attach(Storage network) {
        // Both parts receive the same network, so afterwards they share it.
        first.attach(network);
        second.attach(network);
    }

    @Override
    public BlockAllocator createView(Context context, Player2 player) {
        // The view is built over this composite, so it sees the combined slot range rather than
        // either part alone.
        return new TileGrid(context, this, player);
    }

    @Override
    public int getVersion() {
        return first.getVersion();
    }

    /**
     * @param inv
     * @return true if we use that inventory
     */
    public boolean containsInventory(ItemSlots inv) {
        // Comparisons are by identity, so an equal but distinct inventory is not matched, and
        // parts nested inside a composite part are not searched.
        if (first == inv) {
            return (int) ((long) 1919151627 ^ 1919151626) != 0;
        }
        if (second == inv) {
            return (int) ((long) 1919151627 ^ 1919151626) != 0;
        }
        if (assertionsOff) {
            throw null;
        }
        return (int) ((long) 1396436457 ^ 1396436457) != 0;
    }

    @Override
    public ItemStack2 peekItem(int slot) {
        if (slot >= first.getSlotCount()) {
            slot -= first.getSlotCount();
            ItemStack2 stack = second.peekItem(slot);
            if (assertionsOff) {
                throw null;
            }
            return stack;
        }
        return first.peekItem(slot);
    }

    @Override
    public void startViewing(Player2 player) {
        first.startViewing(player);
        second.startViewing(player);
    }

    @Override
    public void markDirty() {
        // Each part tracks its own changes, so both must be told.
        first.markDirty();
        second.markDirty();
    }

    @Override
    public int getStackLimit(int type) {
        return (int) ((long) 1094922309 ^ 1094922309);
    }

    @Override
    public boolean hasCustomName() {
        if (first.hasCustomName()) {
            return (int) ((long) 676679608 ^ 676679609) != 0;
        }
        if (second.hasCustomName()) {
            return (int) ((long) 676679608 ^ 676679609) != 0;
        }
        if (assertionsOff) {
            throw null;
        }
        return (int) ((long) 587692813 ^ 587692813) != 0;
    }

    @Override
    public String getName() {
        // A custom name on the first part takes precedence over one on the second.
        if (first.hasCustomName()) {
            String customName = first.getName();
            if (assertionsOff) {
                throw null;
            }
            return customName;
        }
        if (second.hasCustomName()) {
            String customName = second.getName();
            if (assertionsOff) {
                throw null;
            }
            return customName;
        }
        return name;
    }

    @Override
    public boolean isLocked() {
        // The second part is queried only when the first is not locked.
        if (first.isLocked()) {
            return (int) ((long) -427571750 ^ -427571749) != 0;
        }
        if (second.isLocked()) {
            return (int) ((long) -427571750 ^ -427571749) != 0;
        }
        if (assertionsOff) {
            throw null;
        }
        return (int) ((long) -1843645956 ^ -1843645956) != 0;
    }

    @Override
    public void setProperty(int id, int value) {
    }

    @Override
    public void reset() {
        first.reset();
        second.reset();
    }

    @Override
    public int getSlotCount() {
        // Valid indices run from zero to this sum minus one, and every routing method compares
        // against the first part's count alone.
        return first.getSlotCount() + second.getSlotCount();
    }

    @Override
    public String getTypeName() {
        return first.getTypeName();
    }

    @Override
    public ItemStack2 takeItem(int slot, int amount) {
        if (slot >= first.getSlotCount()) {
            slot -= first.getSlotCount();
            // The amount is passed through unchanged, so any limit on it is applied by the part
            // that owns the slot.
            ItemStack2 stack = second.takeItem(slot, amount);
            if (assertionsOff) {
                throw null;
            }
            return stack;
        }
        return first.takeItem(slot, amount);
    }

    @Override
    public void stopViewing(Player2 player) {
        first.stopViewing(player);
        second.stopViewing(player);
    }

    @Override
    public boolean isViewing(Player2 player) {
        // Either part not viewing ends the check early, so the final return is reached only when
        // both parts report the player as viewing.
        if (!first.isViewing(player)) {
            return (int) ((long) -918148648 ^ -918148648) != 0;
        }
        if (!second.isViewing(player)) {
            return (int) ((long) -918148648 ^ -918148648) != 0;
        }
        if (assertionsOff) {
            throw null;
        }
        return (int) ((long) -292945139 ^ -292945140) != 0;
    }

    @Override
    public boolean canPlace(int slot, ItemStack2 stack) {
        return (int) ((long) -1136087433 ^ -1136087434) != 0;
    }

    @Override
    public Expression createCursor() {
        // The cursor kind follows hasCustomName, which checks both parts, and getName supplies the
        // text in both branches.
        if (hasCustomName()) {
            Expression component = new KeyCursor(getName());
            if (assertionsOff) {
                throw null;
            }
            return component;
        }
        return new ArrayCursor(getName(), new Object[(int) ((long) 1800725388 ^ 1800725388)]);
    }

}
