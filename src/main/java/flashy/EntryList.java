/*
 * Holds a kind value and an array of item stacks, filled either from a list in the constructor or
 * by read() from a DataStream. write() emits the layout that read() consumes: kind as one byte,
 * the entry count as a short, then each item stack in array order. accept() casts the visitor to
 * PlayPacketHandler and hands this message to its visit overload.
 */
package flashy;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

public class EntryList
        implements Message {

    /**
     * Per-class long used by no method shown in this file.
     */
    private static final long key = CachedNode.combine(0x47ec47605833d07aL ^ 0xe565111c3f2f2d17L, 0xa9523d7b023d8f0cL ^ 0x35aefd8cebfc4dddL, MethodHandles.lookup().lookupClass()).findNext(0xf14099936a5e63edL ^ 0xf1400b8b17078012L);
    public static boolean assertionsDisabled;

    // Data fields
    private int kind;
    private ItemStack2[] entries;

    private static Exception wrap(Exception e) {
        return e;
    }

    /**
     * @return the entries
     */
    public ItemStack2[] getEntries() {
        return entries;
    }

    public EntryList() {
    }

    /**
     * The array is sized from the list, so a list of three stacks gives three slots filled by
     * index. When Flags.isSet() returns false, a null element is stored as null rather than
     * copied; every other element goes through copy(), so the message does not share stacks with
     * the caller's list.
     */
    public EntryList(int kind, final List<ItemStack2> entries) {
        final boolean ak = !Flags.isSet();
        this.kind = kind;
        this.entries = new ItemStack2[entries.size()];
        // when the flag is off the first element is taken before any bounds check
        boolean checked = ak;
        for (int i = 0; !checked || i < this.entries.length; i++, checked = true) {
            final ItemStack2 entry = entries.get(i);
            if (ak && entry == null) {
                this.entries[i] = null;
                if (EntryList.assertionsDisabled) {
                    throw null;
                }
            } else {
                this.entries[i] = entry.copy();
            }
        }
    }

    @Override
    public void read(final DataStream stream) throws IOException {
        // read() must keep the order byte, short, stacks that write() uses, or every later field
        // is misread.
        this.kind = stream.readUnsignedByte();
        // The count arrives as a signed short, so it is at most 32767, and a negative count makes
        // the array allocation throw NegativeArraySizeException.
        final short entryCount = stream.readShort();
        this.entries = new ItemStack2[entryCount];
        if (EntryList.assertionsDisabled) {
            throw null;
        }
        for (int i = 0; i < entryCount; i++) {
            this.entries[i] = stream.readItemStack();
        }
    }

    @Override
    public void write(final DataStream stream) throws IOException {
        stream.writeByte(this.kind);
        final boolean ak = !Flags.isSet();
        // The length goes out as a short to match the count that read() expects.
        stream.writeShort(this.entries.length);
        final ItemStack2[] entries = this.entries;
        boolean checked = ak;
        for (int i = 0, length = entries.length; !checked || i < length; i++, checked = true) {
            stream.writeItemStack(entries[i]);
        }
    }

    /**
     * @return the kind
     */
    public int getKind() {
        return kind;
    }

    @Override
    public void accept(final Visitable visitor) {
        // A visitor that is not a PlayPacketHandler makes this cast throw ClassCastException.
        this.accept((PlayPacketHandler) visitor);
    }

    public void accept(final PlayPacketHandler handler) {
        handler.visit(this);
    }

}
