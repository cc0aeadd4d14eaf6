/*
 * Wraps one double as a numeric tag with type id 6, written and read as eight bytes through
 * writeDouble and readDouble. The reader fills value in read after creating the tag with the
 * no-argument constructor. The integer conversions floor toward negative infinity before they
 * narrow.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericValue {
    @Override
    public byte getTypeId() {
        return 6;
    }
    
    private double value;
    
    public DoubleTag(final double value) {
        this.value = value;
    }
    
    DoubleTag() {
        
    }
    
    @Override
    void write(final DataOutput output) throws IOException {
        output.writeDouble(this.value);
    }
    
    @Override
    void read(final DataInput input, final int layer, final StringDecryptor9 decryptor) throws IOException {
        // Charges 128 per double, compared with 96 for the int and float tags.
        decryptor.tick(128L);
        this.value = input.readDouble();
    }
    
    @Override
    public Value copy() {
        return new DoubleTag(this.value);
    }
    
    @Override
    public int hashCode() {
        final long doubleToLongBits = Double.doubleToLongBits(this.value);
        // Folds the 64-bit pattern into 32 bits the same way Double.hashCode does.
        return super.hashCode() ^ (int)(doubleToLongBits ^ doubleToLongBits >>> 32);
    }
    
    @Override
    public boolean equals(final Object obj) {
        final boolean bypass = RuntimeFlags.shortCircuit();
        if (super.equals(obj)) {
            // When RuntimeFlags.shortCircuit is set, any argument that super.equals accepts counts
            // as equal without comparing value.
            if (bypass) {
                return true;
            }
            if (DoubleTag.assertionsDisabled) {
                throw new NullPointerException();
            }
            // Uses ==, so 0.0 equals -0.0 and a NaN value never matches.
            if (this.value == ((DoubleTag)obj).value) {
                if (DoubleTag.assertionsDisabled) {
                    throw new NullPointerException();
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    public byte asByte() {
        // Floors first and then keeps the low eight bits, so 300.7 floors to 300 and becomes 44.
        return (byte)(FastMath.floorDouble(this.value) & 0xFF);
    }
    
    @Override
    public double asDouble() {
        return this.value;
    }
    
    @Override
    public float asFloat() {
        return (float)this.value;
    }
    
    @Override
    public int asInt() {
        return FastMath.floorDouble(this.value);
    }
    
    @Override
    public long asLong() {
        // Uses Math.floor and then a cast, so -1.5 gives -2 and values beyond the long range
        // saturate at Long.MIN_VALUE or Long.MAX_VALUE.
        return (long)Math.floor(this.value);
    }
    
    @Override
    public short asShort() {
        return (short)(FastMath.floorDouble(this.value) & 0xFFFF);
    }
    
    @Override
    public String toString() {
        return this.value + "";
    }

    public static boolean assertionsDisabled;
}
