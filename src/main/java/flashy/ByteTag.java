/*
 * Holds one signed byte as a tagged numeric value: read charges a fixed cost to the given
 * StringDecryptor9 accounter and then pulls one byte from a DataInput, and write emits that byte
 * back with writeByte. Every numeric accessor widens the same byte, so a stored -1 yields -1 from
 * asInt, asLong and asDouble alike. equals and hashCode build on the superclass result and then
 * compare or mix in the byte, copy returns a new instance holding the same byte, and getTypeId
 * reports the fixed id 1.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.invoke.MethodHandles;

public class ByteTag extends NumericValue {

	private byte value;

	private static final long key = KeyDeriver
			.forClass(0x5fcba56e4698eb8aL ^ 0x5704c1481d569a6bL,
					0x4caf7aad7957e8b0L ^ 0x8d28a9bf6a44188dL,
					MethodHandles.lookup().lookupClass())
			.derive(0x8a2967835c1f4d49L ^ 0x8a294fceef76fd76L);

	@Override
	void write(DataOutput output) throws IOException {
		output.writeByte(value);
	}

	@Override
	public String toString() {
		return value + "";
	}

	@Override
	public int asInt() {
		return value;
	}

	@Override
	public int hashCode() {
		// The byte is sign-extended before the XOR, so a stored -1 flips every bit of the
		// superclass hash while 1 flips only the lowest.
		return super.hashCode() ^ value;
	}

	/**
	 * Leaves value at 0 until read fills it in.
	 */
	ByteTag() {
	}

	@Override
	void read(DataInput input, int depth, StringDecryptor9 accounter)
			throws IOException {
		long alloc = 72;
		// Charged before the byte is consumed, so an accounter that throws on exceeding its limit
		// stops the read with the stream untouched.
		accounter.tick(alloc);
		value = input.readByte();
	}

	@Override
	public long asLong() {
		return value;
	}

	@Override
	public short asShort() {
		return value;
	}

	@Override
	public Value copy() {
		return new ByteTag(value);
	}

	private static GameException unwrap(GameException ce) {
		return ce;
	}

	@Override
	public byte asByte() {
		return value;
	}

	public ByteTag(byte value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		long cbk = key ^ (0x91ec03a68820d946L ^ 0x91ec72cd76f06260L);
		boolean cbkStatus = Flags.enabled();
		try {

			boolean result = super.equals(obj);
			if (!cbkStatus) {
				return result;
			} else if (!result) {
				return false;
			}

		} 
		catch (GameException ce) {
			throw unwrap(ce);
		}
		// Reached only when Flags.enabled() was true and super.equals returned true.
		ByteTag other = (ByteTag) obj;
		try 
		{
			int t = value;
			if (!cbkStatus)
			{
				return t != 0;
			} 
	
			else if (t != other.value) 
			{
				return false;
			}
			return true;

		} catch (GameException ce)
		{
			throw unwrap(ce);
		}
	}

	@Override
	public double asDouble() {
		return value;
	}

	@Override
	public byte getTypeId() {
		return (byte) 0x1;
	}

	@Override
	public float asFloat() {
		return value;
	}
}
