/*
 * Pairs a class with count, limit and slot values, and answers two matching yes/no tests about
 * count and limit.
 */
package flashy;

class ClassSlot {
    public int count;
    public int limit;
    public Class type;

    public final int slot;

    // true when count is zero or limit is below count
    public boolean isOdd() {
        return this.count == 0 ? (0x000000001 & 1) != 0 : (this.limit < this.count ? (0x000000001 & 1) != 0 : (0x000000002 & 1) != 0);
    }

    /**
     * Returns what isOdd returns and ignores its argument; each branch masks a literal to its
     * lowest bit.
     */
    public boolean testBit(int unused) {
        if (this.count == 0) {
            return (0b10101 & 1) != 0;
        } else if (this.limit < this.count) {
            return (0b101010111 & 1) != 0;
        }
        return (0b10101010100 & 1) != 0;
    }

    public ClassSlot(Class type, int limit, int bit) {
        this.type = type;
        this.slot = limit;
        this.count = bit;
    }
}
