/*
 * Wraps one int as a numeric tag with type id 3, written and read as four big-endian bytes. read
 * charges the decryptor 96 and fills an instance made with the no-argument constructor.
 * Conversions widen exactly to long and double, may round to float, and narrow to short or byte by
 * keeping the low bits.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericValue {
    @Override
    public byte getTypeId() {
        return 3;
    }
    
    private int value;
    
    public IntTag(final int value) {
        this.value = value;
    }
    
    IntTag() {
        
    }
    
    @Override
    void write(final DataOutput output) throws IOException {
        output.writeInt(this.value);
    }

    @Override
    void read(final DataInput input, final int layer, final StringDecryptor9 decryptor) throws IOException {
        decryptor.tick(96L);
        this.value = input.readInt();
    }
    
    @Override
    public Value copy() {
        return new IntTag(this.value);
    }
    
    @Override
    public int hashCode() {
        // XORs the raw value into the base hash, so a value of 0 leaves super.hashCode unchanged.
        return super.hashCode() ^ this.value;
    }
    
    @Override
    public double asDouble() {
        return this.value;
    }
    
    @Override
    public boolean equals(final Object obj) {
        final boolean bypass = RuntimeFlags.shortCircuit();
        if (super.equals(obj)) {
            // With RuntimeFlags.shortCircuit set, value is not compared.
            if (bypass) {
                return true;
            }
            if (IntTag.assertionsDisabled) {
                throw new NullPointerException();
            }
            if (this.value == ((IntTag)obj).value) {
                if (IntTag.assertionsDisabled) {
                    throw new NullPointerException();
                }
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public float asFloat() {
        // A float keeps only 24 bits of precision, so 16777217 becomes 16777216.
        return (float)this.value;
    }
    
    @Override
    public long asLong() {
        return this.value;
    }
    
    @Override
    public int asInt() {
        return this.value;
    }
    
    @Override
    public short asShort() {
        // Keeps the low 16 bits, so 70000 (0x11170) gives 0x1170 = 4464.
        return (short)(this.value & 0xFFFF);
    }
    
    @Override
    public byte asByte() {
        // Keeps the low eight bits as a signed byte, so 300 becomes 44 and 200 becomes -56.
        return (byte)(this.value & 0xFF);
    }
    
    @Override
    public String toString() {
        return this.value + "";
    }

    public static boolean assertionsDisabled;
}
