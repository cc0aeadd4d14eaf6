/*
 * Wraps a Layout and maps slot-style queries onto its anchor, length, mark, offsets and entries.
 * The delegate can change: withItem replaces it with whatever addEntry returns and hands back this
 * same wrapper for chaining. Items go out as new ItemEntry2 wrappers around Layout entries and
 * come back unwrapped to their ScoreEntry.
 */
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ItemList4 {
    private Layout delegate;

    public ItemList4(Layout e) {
        delegate = e;
    }

    public ItemList4 setDelegate(Layout val) {
        delegate = val;
        return this;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public boolean equals(Object oth) {
        // The wrapped Layout is compared with oth; an ItemList4 oth is unwrapped first.
        if (oth instanceof ItemList4) {
            oth = ((ItemList4) oth).delegate;
        }
        return delegate.equals(oth);
    }

    public int getTotalSlots() {
        return delegate.getAnchor();
    }

    public int getUsedSlots() {
        return delegate.getLength();
    }

    public int getSlots() {
        return delegate.getMark();
    }

    public ItemList4 withItem(ItemEntry2 item) {
        // The new delegate is addEntry's return value, and only the wrapped ScoreEntry is passed
        // to it.
        return setDelegate(delegate.addEntry(item.getItem()));
    }

    public boolean hasIndex(int index) {
        return delegate.hasIndex(index);
    }

    public int getCount(int index) {
        return delegate.getEntryOffset(index);
    }

    public int getLimit(int index) {
        return delegate.getOffset(index);
    }

    public ItemEntry2 getItem(int index) {
        // A new wrapper is made on each call; repeated calls still compare equal through the
        // wrapped entry.
        return new ItemEntry2(delegate.getEntry(index));
    }

    public int getSize() {
        return delegate.getWordCount();
    }

    public boolean isEmpty() {
        return delegate.hasMark();
    }

    public boolean isFull() {
        return delegate.hasAnchor();
    }

    public int getCapacity() {
        return delegate.getEntryCount();
    }

    public void clear() {
        delegate.clear();
    }

    public Layout getDelegate() {
        return delegate;
    }

    public List toList() {
        List list = new ArrayList();
        for (Object rawItem : delegate.getEntries()) {
            // Every raw element must be a ScoreEntry, or this cast throws ClassCastException.
            list.add(new ItemEntry2((ScoreEntry) rawItem));
        }
        return list;
    }
}
