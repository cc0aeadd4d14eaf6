/*
 * Wraps one float as a numeric tag with type id 5, stored as four bytes through writeFloat and
 * readFloat. read fills an instance made with the no-argument constructor and charges the
 * decryptor 96. asInt, asShort and asByte go through FastMath.floor, while asLong truncates with a
 * plain cast.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericValue {
    @Override
    public byte getTypeId() {
        return 5;
    }
    
    private float value;
    
    public FloatTag(final float value) {
        this.value = value;
    }
    
    FloatTag() {
        
    }
    
    @Override
    void write(final DataOutput output) throws IOException {
        output.writeFloat(this.value);
    }

    @Override
    void read(final DataInput input, final int layer, final StringDecryptor9 decryptor) throws IOException {
        decryptor.tick(96L);
        this.value = input.readFloat();
    }
    
    @Override
    public Value copy() {
        return new FloatTag(this.value);
    }
    
    @Override
    public int hashCode() {
        // floatToIntBits collapses every NaN to one pattern, so all NaN tags hash alike.
        return super.hashCode() ^ Float.floatToIntBits(this.value);
    }
    
    @Override
    public double asDouble() {
        return this.value;
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Unlike DoubleTag and IntTag, which consult shortCircuit, this class gates the value
        // check on RuntimeFlags.compareFields, and when it is false any argument that super.equals
        // accepts counts as equal.
        final boolean compareFields = RuntimeFlags.compareFields();
        if (super.equals(obj)) {
            if (!compareFields) {
                return true;
            }
            if (FloatTag.assertionsDisabled) {
                throw new NullPointerException();
            }
            // Uses ==, so 0.0f equals -0.0f and a NaN value never matches.
            if (this.value == ((FloatTag)obj).value) {
                if (FloatTag.assertionsDisabled) {
                    throw new NullPointerException();
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    public float asFloat() {
        return this.value;
    }
    
    @Override
    public long asLong() {
        // The plain cast truncates toward zero, so -1.5f gives -1.
        return (long)this.value;
    }
    
    @Override
    public int asInt() {
        return FastMath.floor(this.value);
    }
    
    @Override
    public short asShort() {
        return (short)(FastMath.floor(this.value) & 0xFFFF);
    }
    
    @Override
    public byte asByte() {
        // Keeps the low eight bits of FastMath.floor's int result, so a result of 256 becomes 0.
        return (byte)(FastMath.floor(this.value) & 0xFF);
    }
    
    @Override
    public String toString() {
        return this.value + "";
    }

    public static boolean assertionsDisabled;
}
