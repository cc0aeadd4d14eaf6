/*
 * Reads 4-bit values packed two to a byte. The index puts x in the highest bits, then z at a shift
 * chosen by the caller, and y in the lowest bits.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class NibbleArray2 {
    private final int zShift;
    private final int xShift;
    /**
     * The caller's array is kept as given, so the caller's later writes to it show up in reads.
     */
    public final byte[] data;
    private static final long key = CachedNode.combine(0x93bdc5c76035eabaL ^ 0xea07a0d1af276aecL, 0xc57dcf0d6a48797eL ^ 0x6402fec70dca504dL, MethodHandles.lookup().lookupClass()).findNext(0x51ab5d55cb0b90aL ^ 0x51af6181b12197cL);

    public NibbleArray2(byte[] data, int zShift) {
        this.data = data;
        this.zShift = zShift;
        // Putting x four bits above z leaves room for 16 z values, 0–15.
        this.xShift = zShift + 4;
    }

    public int getNibble(int x, int y, int z) {
        long localKey = key ^ (0x68810bf95b3a5d86L ^ 0x688174558323c891L);
        // x takes the high bits, then z, with y in the low bits
        int xOffset = x << this.xShift;
        int zOffset = z << this.zShift;
        int finalIndex = xOffset | zOffset | y;
        boolean flag = Flags.isEnabled();
        // Two nibbles share one byte: an even index reads the low nibble and an odd one the high
        // nibble. For example, with zShift 4, x=1, y=3, z=2 gives 256 | 32 | 3 = 291, which is the
        // high nibble of byte 145.
        int byteIndex = finalIndex >> 1;
        int byteOffset = finalIndex & 1;
        return flag ? byteOffset & 15 : (byteOffset == 0 ? this.data[byteIndex] & 15 : this.data[byteIndex] >> 4 & 15);
    }
}
