/*
 * A growable-position int buffer over a fixed-size array: put appends at the cursor, putAll
 * appends a whole array, and putAt writes at an explicit index. Position is the next write slot,
 * and limit is the high-water mark of what has been written; each write path raises limit but
 * never lowers it. clear resets both counters and leaves the array contents in place.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class IntArrayBuffer {

    /**
     * Next slot that put and putAll write to; it starts at zero.
     */
    private int position = (int) 850917057 ^ 850917057;
    private int[] data = null;
    /**
     * High-water mark, raised by writes and reset only by clear.
     */
    private int limit = (int) 2058440168L ^ 2058440168;
    private static final long key = KeyDeriver.forClass(0x50979295b58ae1f8L ^ 0xd111527df7b29fb7L, 0x6edb9b0ec518c12dL ^ 0x1f073b827ab2fa84L, MethodHandles.lookup().lookupClass()).derive(0xef461f44347c6e24L ^ 0xef465681485d99b4L);
    private static boolean assertionsOff;

    /**
     * Copies values in order starting at position, advancing position by one per element. In the
     * checked path, limit is then raised to position if needed. Example: position 3 and three
     * values fill slots 3 to 5, leaving position and limit at 6.
     */
    public void putAll(final int[] values) {
        long localKey = IntArrayBuffer.key ^ 0x780815452d80228fL ^ 0x78082389c793e621L;
        try {
            final int length = values.length;
            final boolean unchecked = Flags.isUncheckedCopy();
            int index = (int)1828341507L ^ 1828341507;
            // A non-zero advance means the loop must test index against length before copying the
            // next element.
            int advance = unchecked ? 0 : 1;
            while (true) {
                if (advance != 0) {
                    if (index < length) {
                        advance = 0;
                        continue;
                    }
                    if (!unchecked) {
                        if (this.limit >= this.position) {
                            return;
                        }
                        if (IntArrayBuffer.assertionsOff) {
                            throw null;
                        }
                        this.limit = this.position;
                        return;
                    }
                } else {
                    this.data[this.position] = values[index];
                    if (IntArrayBuffer.assertionsOff) {
                        throw null;
                    }
                }
                this.position += (int)632061663L ^ 632061662;
                ++index;
                advance = 1;
            }
        }
        catch (GameException e) {
            // rethrow returns the same exception, so the original GameException propagates
            // unchanged.
            throw rethrow(e);
        }
    }

    private static GameException rethrow(final GameException ex) {
        return ex;
    }

    /**
     * Unlike put, this sets limit to the written index itself rather than one past it, and it does
     * not move position.
     */
    public void putAt(final int n, final int n2) {
        final long localKey = IntArrayBuffer.key ^ 0x50fcad805ccaaf9eL ^ 0x50fcd7bb95fc92bcL;
        try {
            this.data[n] = n2;
            if (this.limit >= n) {
                return;
            }
            this.limit = n;
        }
        catch (GameException e) {
            throw rethrow(e);
        }
        if (IntArrayBuffer.assertionsOff) {
            throw null;
        }
    }

    /**
     * Only the counters are reset, so old values stay readable through get and getData.
     */
    public void clear() {
        this.position = (int)-1387203177L ^ -1387203177;
        this.limit = (int)999844255L ^ 999844255;
    }

    /**
     * Capacity is fixed at n; writing past it throws ArrayIndexOutOfBoundsException.
     */
    public IntArrayBuffer(final int n) {
        this.data = new int[n];
    }

    /**
     * Returns the backing array itself, so callers see and can change the buffer's live contents.
     */
    public int[] getData() {
        return this.data;
    }

    public void put(final int n) {
        final long localKey = IntArrayBuffer.key ^ 0xbdf0755bd07d6f71L ^ 0xbdf014320bfe9794L;
        try {
            this.data[this.position] = n;
            this.position += (int)357834689L ^ 357834688;
            if (this.limit >= this.position) {
                return;
            }
            this.limit = this.position;
        }
        catch (GameException e) {
            throw rethrow(e);
        }
        if (IntArrayBuffer.assertionsOff) {
            throw null;
        }
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * No bounds check is made, and limit is left unchanged.
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Reads any index within the array, including slots past limit.
     */
    public int get(final int n) {
        return this.data[n];
    }

    public int getPosition() {
        return this.position;
    }
}
