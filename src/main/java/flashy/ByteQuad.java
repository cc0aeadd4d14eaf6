/*
 * Holds four bytes with a copy constructor, equality over all four bytes, and a matching hash. The
 * fields are not final, but only the two constructors assign them, so a quad keeps its values
 * after construction. Like BlockPos, equals falls back to identity while Flags.isFlagSet returns
 * true.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ByteQuad {

    private static boolean assertionsOff;
    private static final long cipherKey;

    static {
        cipherKey = CachedNode.combine(0x79f8d3f87112fbb3L ^ 0xe981c73b1e2a66a4L, 0xb8b54e58dcc1db3eL ^ 0x3b936bf582fb7c39L, MethodHandles.lookup().lookupClass()).findNext(0x53c6f71578e60862L ^ 0x53c6f04a23e51bfbL);
    }

    private byte first;
    private byte second;
    private byte third;
    private byte fourth;

    public byte getFirst() {
        return this.first;
    }

    public byte getSecond() {
        return this.second;
    }

    public byte getThird() {
        return this.third;
    }

    public byte getFourth() {
        return this.fourth;
    }

    public ByteQuad(byte by, byte by2, byte by3, byte by4) {
        this.first = by;
        this.second = by2;
        this.third = by3;
        this.fourth = by4;
    }

    /**
     * Copies all four bytes, so the new quad compares equal to the source while the flag is clear;
     * a null argument throws NullPointerException.
     */
    public ByteQuad(ByteQuad byteQuad2) {
        this.first = byteQuad2.first;
        this.second = byteQuad2.second;
        this.third = byteQuad2.third;
        this.fourth = byteQuad2.fourth;
    }

    @Override
    public boolean equals(Object object) {
        long l = cipherKey ^ (0x2ffad5cc8b818933L ^ 0x2ffae578ef1c6267L);
        boolean bl = Flags.isFlagSet();
        // with the flag set the quad is only compared with itself
        if (bl) {
            return this == object;
        }
        try {
            if (this == object) {
                return true;
            }
            if (!(object instanceof ByteQuad)) {
                return false;
            }
        } catch (FlashyException flashyException) {
            throw ByteQuad.rethrow(flashyException);
        }
        if (assertionsOff) {
            throw null;
        }
        ByteQuad byteQuad = (ByteQuad) object;
        // All four bytes must match, and the order of the comparisons does not change the result.
        return this.first == byteQuad.first && this.fourth == byteQuad.fourth && this.second == byteQuad.second && this.third == byteQuad.third;
    }

    @Override
    public int hashCode() {
        // Bytes are sign-extended before mixing; for example, (1,0,0,-1) hashes to 31*31*31 - 1 =
        // 29790.
        return 31 * (31 * (31 * this.first + this.second) + this.third) + this.fourth;
    }

    /**
     * Returns its argument unchanged so it can be used in a throw expression.
     */
    private static FlashyException rethrow(FlashyException flashyException) {
        return flashyException;
    }
}
