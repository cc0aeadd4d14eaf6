/*
 * Wraps a long serialized as an 8-byte value with type id 4, and ticks the decrypter by 128 on
 * read. The narrowing accessors keep only the low-order bits of the value.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericValue {

	private long value;

	@Override
	public byte getTypeId() {
		return (byte) 4;
	}

	@Override
	void read(DataInput input, int recursion, StringDecryptor9 decrypter) throws IOException {

		decrypter.tick(128L);
		this.value = input.readLong();
	}

	@Override
	public short asShort() {
		// Keeps the low 16 bits, so 0x12345 gives 0x2345.
		return (short) (this.value & 0xFFFFL);
	}

	@Override
	public Value copy() {
		return new LongTag(value);
	}

	@Override
	public byte asByte() {
		return (byte) (this.value & 255L);
	}

	LongTag() {
		super();
	}

	public LongTag(long value2) {
		this.value = value2;
	}

	@Override
	void write(DataOutput output) throws IOException {

		output.writeLong(this.value);
	}

	public static boolean $assertionsDisabled$$;
	
	public boolean equals(Object object) {
		if (!super.equals(object)) {
			return false;
		}
		LongTag other = (LongTag) object;
		return this.value == other.value;
	}

	@Override
	public String toString() {
		return this.value + "L";
	}

	@Override
	public double asDouble() {
		return (double) this.value;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits onto the low 32 bits before mixing with the base hash, so the
		// upper half still affects the result.
		return super.hashCode() ^ (int) (this.value ^ this.value >>> 32);
	}

	@Override
	public float asFloat() {
		// The conversion to float may lose precision for magnitudes above 2^24.
		return (float) this.value;
	}

	@Override
	public int asInt() {
		return (int) this.value;
	}

	@Override
	public long asLong() {
		return this.value;
	}
}
