/*
 * Runs a container of item slots: it routes every click on the slots, such as picking up, placing,
 * splitting, swapping with the context's stack by index, dropping, gathering and multi-slot
 * dragging, through allocate, which uses the static helpers for bit packing, placement checks and
 * drag distribution. Slots live in segments, and snapshots runs alongside at the same indices
 * holding the last copy reported for each slot; notifyChanges compares the two and tells every
 * registered ContainerListener about each slot that differs. A drag spans several calls, so
 * cursorIndex, anchor and selected carry its state between clicks until reset clears it.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Abstract base for containers; subclasses supply accepts(Player2), and can override hooks such as
 * canTake, canMerge, getBlockFor and canShrink, whose defaults here are fixed answers or a plain
 * slot read.
 */
public abstract class BlockAllocator {
    /**
     * Seed for the static initializer's key, built from CachedNode using this class's own lookup
     * class.
     */
    private static final long key = CachedNode.combine(0x29248e030f075033L ^ 0xe34ee1f1eac93f9L,
            0xf331072d18190578L ^ 0xf64c454c4172ddc2L, MethodHandles.lookup().lookupClass())
            .findNext(0x98e63a8ee5ec0266L ^ 0x98e60203404c8282L);
    /**
     * Message carried by the IllegalArgumentException that addListener throws for a duplicate
     * listener; set once when the class loads.
     */
    static private final String errorMessage;
    private static boolean assertionsOff;
    /**
     * Slot list; each slot's score equals its index here, as set by addSegment.
     */
    public List<CacheSlot> segments = Lists.newArrayList();
    /**
     * Last reported copy of each slot, at the same index as segments; a null entry means an empty
     * slot was reported or nothing has been reported yet.
     */
    public List snapshots = Lists.newArrayList();
    protected List<ContainerListener> listeners;
    public int depth;
    /**
     * Drag strategy taken from bits 2 and 3 of the button at the start of a drag; starts at -1
     * before any drag has begun.
     */
    private int anchor;
    /**
     * Drag phase: 0 means no drag, 1 means slots are being collected, and 2 is the finishing
     * click.
     */
    private int cursorIndex;
    private short generation;
    /**
     * Players recorded with a false flag through setLocked; isLocked reads this set inverted.
     */
    private Set locked;

    /**
     * Slots gathered during the current drag; a set, so dragging over the same slot twice counts
     * it once.
     */
    private final Set selected;

    static {
        try {
            // The DES key is the eight bytes of this seed, most significant byte first: byte i is
            // (seed << 8*i) >>> 56.
            long seed = key ^ (0x8d9c065f7dbfa581L ^ 0x8d9c56288d7398bbL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // CBC with an all-zero IV; the decrypted bytes go through decodeUtf8 and the result is
            // interned.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            errorMessage = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the initializer unchanged through rethrow, so
            // loading the class fails.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds an empty container with no drag in progress; the anchor of -1 shows that no drag
     * strategy has been chosen.
     */
    public BlockAllocator() {
        anchor = -1;
        selected = Sets.newHashSet();
        listeners = Lists.newArrayList();
        locked = Sets.newHashSet();
    }

    /**
     * Raises the counter before returning it, so the first call returns 1; being a short, it wraps
     * from 32767 to -32768.
     */
    public short nextGeneration(Context context) {
        ++this.generation;
        return this.generation;
    }

    /**
     * Drag strategies 0 and 1 are open to every player; strategy 2 needs creative abilities, and
     * every other value is refused.
     */
    public static boolean isModeAllowed(int mode, Player2 player) {
        if (mode == 0) {
            return true;
        }

        if (mode == 1) {
            return true;
        }

        return mode == 2 && player.abilities.creative;
    }

    /**
     * Moves as much of stack as fits into slots from index from up to but not including to, or
     * from to-1 down to from when reverse is set, and lowers stack.count by what moved. Returns
     * true if any count moved.
     */
    protected boolean mergeRange(ItemStack2 stack, int from, int to, boolean reverse) {
        boolean merged = false;
        int index = reverse ? to - 1 : from;

        // First pass, only for stackable items: tops up slots that hold the same type, the same
        // meta when the item has variants, and matching tags.
        if (stack.isStackable()) {
            while (stack.count > 0 && (reverse ? index >= from : index < to)) {
                CacheSlot slot = (CacheSlot) this.segments.get(index);
                ItemStack2 slotStack = slot.peek();

                if (slotStack != null && slotStack.getType() == stack.getType()
                        && (!stack.hasVariants() || stack.getMeta() == slotStack.getMeta())
                        && ItemStack2.tagsMatch(stack, slotStack)) {
                    int total = slotStack.count + stack.count;

                    // Everything fits, so the slot takes the total; for example 20 onto 30 with a
                    // max of 64 leaves 0 in stack and 50 in the slot.
                    if (total <= stack.getMaxCount()) {
                        stack.count = 0;
                        slotStack.count = total;
                        slot.flush();
                        merged = true;
                    } else if (slotStack.count < stack.getMaxCount()) {
                        stack.count -= stack.getMaxCount() - slotStack.count;
                        slotStack.count = stack.getMaxCount();
                        slot.flush();
                        merged = true;
                    }
                }

                index += reverse ? -1 : 1;
            }
        }

        // Second pass: whatever is left goes as a copy into the first empty slot found in the same
        // scan direction, and the loop stops there, so at most one empty slot is used.
        if (stack.count > 0) {
            int emptyIndex = reverse ? to - 1 : from;

            while (reverse ? emptyIndex >= from : emptyIndex < to) {
                CacheSlot slot = (CacheSlot) this.segments.get(emptyIndex);

                if (slot.peek() == null) {
                    slot.put(stack.copy());
                    slot.flush();
                    stack.count = 0;
                    merged = true;
                    break;
                }

                emptyIndex += reverse ? -1 : 1;
            }
        }

        return merged;
    }

    public void onUpdate(ItemSlots slots) {
        this.notifyChanges();
    }

    public void removeListener(ContainerListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Gives the slot its index as score and adds a null snapshot, so that segments and snapshots
     * keep the same length.
     */
    protected CacheSlot addSegment(CacheSlot f) {
        f.score = this.segments.size();
        this.segments.add(f);
        this.snapshots.add(null);
        return f;
    }

    /**
     * Turns bytes into text, read as UTF-8 in one-, two- and three-byte forms. Any byte below 0xC0
     * becomes one char, so 0x80–0xBF pass through unchanged; for example 0xC3 0xA9 gives ((3 & 31)
     * << 6) | (0xA9 & 63) = 192 | 41 = 233. A lead byte from 0xE0 up with fewer than two bytes
     * after it is skipped.
     */
    private static String decodeUtf8(byte[] bytes) {
        int count = 0;
        int length;
        char[] chars = new char[length = bytes.length];
        int i = 0;

        while (i < length) {
            int lead = 255 & bytes[i];

            if (lead < 192) {
                chars[count++] = (char) lead;
            } else if (lead < 224) {
                char high = (char) ((char) (lead & 31) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 63));
            } else if (i < length - 2) {
                char high = (char) ((char) (lead & 15) << 12);
                i++;
                char middle = (char) (high | (char) (bytes[i] & 63) << 6);
                i++;
                chars[count++] = (char) (middle | (char) (bytes[i] & 63));
            }

            i++;
        }

        return new String(chars, 0, count);
    }

    /**
     * Handles one click on segment (-999 means outside every slot). mode picks the action, and
     * button carries the mouse button, the drag phase and strategy in mode 5, or the context index
     * in mode 2. Only the plain click and transfer paths set the returned copy; all other paths
     * return null.
     */
    public ItemStack2 allocate(int segment, int button, int mode, Player2 player) {
        ItemStack2 result = null;
        final Context context = player.inventory;

        // The button carries the phase in bits 0–1 and the strategy in bits 2–3; packBits(1, 2) =
        // 9, for example, gives phase 1 under strategy 2.
        if (mode == 5) {
            // dragging the cursor stack across several slots
            int previous = this.cursorIndex;
            this.cursorIndex = maskIndex(button);

            // A phase may repeat or move from 1 to 2; every other change, such as 0 to 2 or 2 to
            // 1, cancels the drag.
            if ((previous != 1 || this.cursorIndex != 2) && previous != this.cursorIndex) {
                this.reset();
            } else if (context.getCursorStack() == null) {
                this.reset();
            } else if (this.cursorIndex == 0) {
                this.anchor = extractHigh(button);

                // Phase 0 starts a drag: the strategy is checked against the player, and the state
                // moves to collecting with an empty selection.
                if (isModeAllowed(this.anchor, player)) {
                    this.cursorIndex = 1;
                    this.selected.clear();
                } else {
                    this.reset();
                }
            } else if (this.cursorIndex == 1) {
                CacheSlot slot = segment >= 0 && segment < this.segments.size()
                        ? (CacheSlot) this.segments.get(segment) : null;

                // A slot joins only while the cursor holds more items than the slots already
                // chosen, so each chosen slot can get at least one.
                if (slot != null && canPlace(slot, context.getCursorStack(), true)
                        && slot.accepts(context.getCursorStack())
                        && context.getCursorStack().count > this.selected.size()
                        && this.canTake(slot)) {
                    this.selected.add(slot);
                }
            } else if (this.cursorIndex == 2) {
                // Finishing click: each chosen slot that still passes the checks gets its portion,
                // and the cursor keeps what is left.
                if (!this.selected.isEmpty()) {
                    ItemStack2 cursor = context.getCursorStack().copy();
                    int remaining = context.getCursorStack().count;
                    Iterator iterator = this.selected.iterator();

                    while (iterator.hasNext()) {
                        CacheSlot slot = (CacheSlot) iterator.next();

                        if (slot != null && canPlace(slot, context.getCursorStack(), true)
                                && slot.accepts(context.getCursorStack())
                                && context.getCursorStack().count >= this.selected.size()
                                && this.canTake(slot)) {
                            ItemStack2 portion = cursor.copy();
                            int existing = slot.isOccupied() ? slot.peek().count : 0;
                            // The portion is the strategy's count plus what the slot already
                            // holds: strategy 0 with 10 items over 3 slots and 2 already there
                            // gives floor(10/3) + 2 = 5.
                            applyStrategy(this.selected, this.anchor, portion, existing);

                            if (portion.count > portion.getMaxCount()) {
                                portion.count = portion.getMaxCount();
                            }

                            if (portion.count > slot.weightOf(portion)) {
                                portion.count = slot.weightOf(portion);
                            }

                            // Only what was added is charged to the cursor; in the example above 5
                            // - 2 = 3 items leave it.
                            remaining -= portion.count - existing;
                            slot.put(portion);
                        }
                    }

                    cursor.count = remaining;

                    // An empty or overdrawn cursor is cleared rather than left holding a stack
                    // with a count of zero or less.
                    if (cursor.count <= 0) {
                        cursor = null;
                    }

                    context.setCursorStack(cursor);
                }

                this.reset();
            } else {
                this.reset();
            }
        } else if (this.cursorIndex != 0) {
            this.reset();
        } else if ((mode == 0 || mode == 1) && (button == 0 || button == 1)) {
            if (segment == -999) {
                // click outside the slots drops the cursor stack
                if (context.getCursorStack() != null) {
                    // Button 0 drops the whole cursor stack; button 1 splits off and drops a
                    // single item.
                    if (button == 0) {
                        player.dropItem(context.getCursorStack(), true);
                        context.setCursorStack(null);
                    }

                    if (button == 1) {
                        player.dropItem(context.getCursorStack().split(1), true);

                        if (context.getCursorStack().count == 0) {
                            context.setCursorStack(null);
                        }
                    }
                }
            } else if (mode == 1) {
                if (segment < 0 || segment >= this.segments.size()) {
                    return null;
                }

                CacheSlot slot = (CacheSlot) this.segments.get(segment);

                if (slot != null && slot.belongsTo(player)) {
                    ItemStack2 transferred = this.getBlockFor(player, segment);

                    if (transferred != null) {
                        ItemStack type = transferred.getType();
                        result = transferred.copy();

                        if (slot.peek() != null && slot.peek().getType() == type) {
                            this.allocateRange(segment, button, true, player);
                        }
                    }
                }
            } else {
                if (segment < 0 || segment >= this.segments.size()) {
                    return null;
                }

                CacheSlot slot = (CacheSlot) this.segments.get(segment);

                if (slot != null) {
                    ItemStack2 slotStack = slot.peek();
                    ItemStack2 cursor = context.getCursorStack();

                    if (slotStack != null) {
                        result = slotStack.copy();
                    }

                    // Empty slot: button 0 places the whole cursor and button 1 places one, capped
                    // by the slot's weightOf.
                    if (slotStack == null) {
                        if (cursor != null && slot.accepts(cursor)) {
                            int amount = button == 0 ? cursor.count : 1;

                            if (amount > slot.weightOf(cursor)) {
                                amount = slot.weightOf(cursor);
                            }

                            if (cursor.count >= amount) {
                                slot.put(cursor.split(amount));
                            }

                            if (cursor.count == 0) {
                                context.setCursorStack(null);
                            }
                        }
                    } else if (slot.belongsTo(player)) {
                        // Empty cursor: button 0 takes the whole stack, button 1 takes half
                        // rounded up, so 5 becomes 3 taken and 2 left.
                        if (cursor == null) {
                            int amount = button == 0 ? slotStack.count : (slotStack.count + 1) / 2;
                            ItemStack2 taken = slot.takeAt(amount);
                            context.setCursorStack(taken);

                            // A stack left empty after the take is cleared from the slot so that
                            // it does not stay with a count of zero.
                            if (slotStack.count == 0) {
                                slot.put(null);
                            }

                            slot.onChanged(player, context.getCursorStack());
                        } else if (slot.accepts(cursor)) {
                            // Same item and tags: adds to the slot, limited by the room under both
                            // weightOf and the item's max; 10 onto 60 with limits of 64 moves only
                            // 4.
                            if (slotStack.getType() == cursor.getType() && slotStack.getMeta() == cursor.getMeta()
                                    && ItemStack2.tagsMatch(slotStack, cursor)) {
                                int amount = button == 0 ? cursor.count : 1;

                                if (amount > slot.weightOf(cursor) - slotStack.count) {
                                    amount = slot.weightOf(cursor) - slotStack.count;
                                }

                                if (amount > cursor.getMaxCount() - slotStack.count) {
                                    amount = cursor.getMaxCount() - slotStack.count;
                                }

                                cursor.split(amount);

                                if (cursor.count == 0) {
                                    context.setCursorStack(null);
                                }

                                slotStack.count += amount;
                            } else if (cursor.count <= slot.weightOf(cursor)) {
                                // swap cursor and slot contents
                                slot.put(cursor);
                                context.setCursorStack(slotStack);
                            }
                        } else if (slotStack.getType() == cursor.getType() && cursor.getMaxCount() > 1
                                && (!slotStack.hasVariants() || slotStack.getMeta() == cursor.getMeta())
                                && ItemStack2.tagsMatch(slotStack, cursor)) {
                            int amount = slotStack.count;

                            if (amount > 0 && amount + cursor.count <= cursor.getMaxCount()) {
                                cursor.count += amount;

                                if (slot.takeAt(amount).count == 0) {
                                    slot.put(null);
                                }

                                slot.onChanged(player, context.getCursorStack());
                            }
                        }
                    }

                    // Every click on an existing slot ends with a flush, including clicks that
                    // change nothing.
                    slot.flush();
                }
            }
        } else if (mode == 2 && button >= 0 && button < 9 && segment >= 0 && segment < this.segments.size()) {
            // swap with the stack at index "button" of the context
            CacheSlot slot = (CacheSlot) this.segments.get(segment);

            // A swap goes straight through when the context stack is empty, or when the slot
            // belongs to the context and accepts it; otherwise it needs an empty slot in the
            // context to take the old stack.
            if (slot.belongsTo(player)) {
                ItemStack2 hotbarStack = context.getStack(button);
                boolean canSwap = hotbarStack == null || (slot.store == context && slot.accepts(hotbarStack));
                int emptySlot = -1;

                if (!canSwap) {
                    emptySlot = context.findEmptySlot();
                    canSwap |= emptySlot > -1;
                }

                if (slot.isOccupied() && canSwap) {
                    ItemStack2 slotStack = slot.peek();
                    context.setStack(button, slotStack.copy());

                    // Direct swap; otherwise the context's stack is added to the context and the
                    // clicked slot is emptied.
                    if ((slot.store == context && slot.accepts(hotbarStack)) || hotbarStack == null) {
                        slot.takeAt(slotStack.count);
                        slot.put(hotbarStack);
                        slot.onChanged(player, slotStack);
                    } else if (emptySlot > -1) {
                        context.addStack(hotbarStack);
                        slot.takeAt(slotStack.count);
                        slot.put(null);
                        slot.onChanged(player, slotStack);
                    }
                } else if (!slot.isOccupied() && hotbarStack != null && slot.accepts(hotbarStack)) {
                    context.setStack(button, null);
                    slot.put(hotbarStack);
                }
            }
        } else if (mode == 3 && player.abilities.creative && context.getCursorStack() == null && segment >= 0
                && segment < this.segments.size()) {
            // full copy of the slot stack onto the cursor
            CacheSlot slot = (CacheSlot) this.segments.get(segment);

            if (slot != null && slot.isOccupied()) {
                ItemStack2 copy = slot.peek().copy();
                copy.count = copy.getMaxCount();
                context.setCursorStack(copy);
            }
        } else if (mode == 4 && context.getCursorStack() == null && segment >= 0 && segment < this.segments.size()) {
            CacheSlot slot = (CacheSlot) this.segments.get(segment);

            // Button 0 drops one item and any other button drops the whole stack; the slot is told
            // before the drop.
            if (slot != null && slot.isOccupied() && slot.belongsTo(player)) {
                ItemStack2 dropped = slot.takeAt(button == 0 ? 1 : slot.peek().count);
                slot.onChanged(player, dropped);
                player.dropItem(dropped, true);
            }
        } else if (mode == 6 && segment >= 0 && segment < this.segments.size()) {
            // gather matching stacks into the cursor
            CacheSlot clicked = (CacheSlot) this.segments.get(segment);
            ItemStack2 cursor = context.getCursorStack();

            // Gathering runs only when the cursor holds something and the clicked slot is null,
            // empty or not the player's to take.
            if (cursor != null && (clicked == null || !clicked.isOccupied() || !clicked.belongsTo(player))) {
                // Button 0 scans upward from slot 0, any other button scans down from the last
                // slot; each scan stops once the cursor is full.
                int start = button == 0 ? 0 : this.segments.size() - 1;
                int step = button == 0 ? 1 : -1;

                for (int pass = 0; pass < 2; ++pass) {
                    for (int j = start; j >= 0 && j < this.segments.size() && cursor.count < cursor.getMaxCount(); j += step) {
                        CacheSlot slot = (CacheSlot) this.segments.get(j);

                        if (slot.isOccupied() && canPlace(slot, cursor, true) && slot.belongsTo(player)
                                && this.canMerge(cursor, slot)
                                && (pass != 0 || slot.peek().count != slot.peek().getMaxCount())) {
                            int amount = Math.min(cursor.getMaxCount() - cursor.count, slot.peek().count);
                            ItemStack2 taken = slot.takeAt(amount);
                            cursor.count += amount;

                            if (taken.count <= 0) {
                                slot.put(null);
                            }

                            slot.onChanged(player, taken);
                        }
                    }
                }
            }

            this.notifyChanges();
        }

        return result;
    }

    /**
     * Packs a into bits 0–1 and b into bits 2–3, the layout maskIndex and extractHigh read back;
     * packBits(2, 1) = 2 | 4 = 6.
     */
    public static int packBits(int i, int i1) {
        return i & 3 | (i1 & 3) << 2;
    }

    /**
     * Lists what each slot's peek returns, in slot order, with null for empty slots.
     */
    public List getBlocks() {
        List list = Lists.newArrayList();

        for (int i = 0; i < this.segments.size(); ++i) {
            list.add(((CacheSlot) this.segments.get(i)).peek());
        }

        return list;
    }

    /**
     * Gives 0 for anything that is not an ItemSlots, so a null tile entity also gives 0.
     */
    public static int measure(TileEntity tileEntity) {
        return (tileEntity instanceof ItemSlots) ? computeScore((ItemSlots) tileEntity) : 0;
    }

    public void onResize(int i, int i1) {
    }

    /**
     * Drops whatever the cursor holds, with false as dropItem's flag, and empties the cursor.
     */
    public void releaseBlock(Player2 player) {
        final Context context = player.inventory;

        if (context.getCursorStack() != null) {
            player.dropItem(context.getCursorStack(), false);
            context.setCursorStack(null);
        }
    }

    public boolean canShrink(Player2 player, int i) {
        return false;
    }

    /**
     * The default ignores button and modifier and repeats the click as a mode 1 transfer on the
     * same slot.
     */
    protected void allocateRange(int segment, int button, boolean modifier, Player2 player) {
        allocate(segment, button, 1, player);
    }

    /**
     * The default returns the slot's stack as peek gives it, or null if that index holds a null
     * slot; List.get throws for an index out of range.
     */
    public ItemStack2 getBlockFor(Player2 player, int i) {
        CacheSlot f = (CacheSlot) this.segments.get(i);
        ItemStack2 stack = (f != null) ? f.peek() : null;
        return stack;
    }

    public abstract boolean accepts(Player2 player);

    /**
     * Puts the stack directly into the slot at that index, with no acceptance check.
     */
    public void setBlock(int i, ItemStack2 stack) {
        this.getSegment(i).put(stack);
    }

    /**
     * Reports each slot whose stack differs from its snapshot, stores a copy as the new snapshot,
     * and hands that copy to every listener, so each change is reported once.
     */
    public void notifyChanges() {
        for (int i = 0; i < this.segments.size(); ++i) {
            ItemStack2 current = ((CacheSlot) this.segments.get(i)).peek();
            ItemStack2 snapshot = (ItemStack2) this.snapshots.get(i);

            if (!ItemStack2.areEqual(snapshot, current)) {
                snapshot = (current != null) ? current.copy() : null;
                this.snapshots.set(i, snapshot);

                for (int h = 0; h < this.listeners.size(); ++h) {
                    ((ContainerListener) this.listeners.get(h)).onSlotChanged(this, i, snapshot);
                }
            }
        }
    }

    /**
     * Inverted test: gives true for players not in the set, which includes every player never
     * passed to setLocked.
     */
    public boolean isLocked(Player2 player) {
        return !this.locked.contains(player);
    }

    /**
     * Reads bits 0–1, the drag phase; maskIndex(9) = 1.
     */
    public static int maskIndex(int i) {
        return i & 3;
    }

    public boolean canTake(CacheSlot slot) {
        return true;
    }

    /**
     * Registering the same listener twice throws; a new listener first gets the full slot list,
     * then any changes not yet reported.
     */
    public void addListener(ContainerListener listener) {
        if (this.listeners.contains(listener)) {
            throw new IllegalArgumentException(errorMessage);
        } else {
            this.listeners.add(listener);
            listener.onUpdate(this, this.getBlocks());
            this.notifyChanges();
        }
    }

    /**
     * Returns the first slot whose matches call succeeds, or null if none does.
     */
    public CacheSlot findSegment(ItemSlots slots, int i) {
        for (int index = 0; index < this.segments.size(); ++index) {
            CacheSlot f = (CacheSlot) this.segments.get(index);

            if (f.matches(slots, i)) {
                return f;
            }
        }

        return null;
    }

    /**
     * Ends any drag: back to phase 0 with nothing selected; anchor keeps its last value until the
     * next drag sets it.
     */
    protected void reset() {
        this.cursorIndex = 0;
        this.selected.clear();
    }

    /**
     * True for a null or empty slot, or for the same item with matching tags when the slot count,
     * plus stack.count if asStack is false, stays within the max. With asStack true, only the
     * slot's own count is checked, so 64 of 64 still passes.
     */
    public static boolean canPlace(CacheSlot slot, ItemStack2 stack, boolean asStack) {
        boolean placeable = slot == null || !slot.isOccupied();

        if (slot != null && slot.isOccupied() && stack != null && stack.isSameItem(slot.peek())
                && ItemStack2.tagsMatch(slot.peek(), stack)) {
            placeable |= slot.peek().count + (asStack ? 0 : stack.count) <= stack.getMaxCount();
        }

        return placeable;
    }

    /**
     * Puts stacks into slots by index; an array longer than segments makes List.get throw.
     */
    public void setBlocks(ItemStack2[] stacks) {
        for (int i = 0; i < stacks.length; ++i) {
            this.getSegment(i).put(stacks[i]);
        }
    }

    public CacheSlot getSegment(int i) {
        return (CacheSlot) this.segments.get(i);
    }

    /**
     * Averages each slot's fill, count over the smaller of the container size and the item's max,
     * across all slots, then scales by 14 and floors. Any content adds 1: one stack of 32 of 64 in
     * 9 slots gives floor(0.5/9*14) + 1 = 1, and an empty container gives 0.
     */
    public static int computeScore(ItemSlots slots) {
        if (slots == null) {
            return 0;
        }

        int contentCount = 0;
        float density = 0.0F;

        for (int i = 0; i < slots.getSlotCount(); ++i) {
            ItemStack2 stack = slots.getItem(i);

            if (stack != null) {
                density += (float) stack.count / Math.min(slots.getSize(), stack.getMaxCount());
                ++contentCount;
            }
        }

        density /= slots.getSlotCount();
        return FastMath.floor(density * 14.0F) + (contentCount > 0 ? 1 : 0);
    }

    public boolean canMerge(ItemStack2 stack, CacheSlot slot) {
        return true;
    }

    /**
     * Sets the count under strategy 0, 1 or 2, then adds subtract, the count the target slot
     * already holds. Any other strategy changes nothing but still adds subtract.
     */
    public static void applyStrategy(Set selectedSegments, int stackingStrategy, ItemStack2 modifyStack, int subtract) {
        switch (stackingStrategy) {
            case 0:
                modifyStack.count = FastMath.floor((float) modifyStack.count / selectedSegments.size());
                break;
            case 1:
                modifyStack.count = 1;
                break;
            case 2:
                modifyStack.count = modifyStack.getType().getStackLimit();
                break;
        }

        modifyStack.count += subtract;
    }

    /**
     * A true flag removes the player from the set and a false flag adds them, so isLocked returns
     * the last flag given.
     */
    public void setLocked(Player2 player, boolean flag) {
        if (flag) {
            this.locked.remove(player);
        } else {
            this.locked.add(player);
        }
    }

    /**
     * Reads bits 2–3, the drag strategy; extractHigh(9) = 2.
     */
    public static int extractHigh(int i) {
        return i >> 2 & 3;
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is thrown
     * with no throws clause needed; the RuntimeException return type lets callers write throw
     * rethrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
