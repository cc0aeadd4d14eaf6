/*
 * Wraps a short serialized as a 2-byte value with type id 2, and ticks the decrypter by 80 on
 * read. toString appends an "s" suffix.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericValue {
	
	private short value;

	public ShortTag(short value) {
		this.value = value;
	}
	
	public ShortTag() {
		super();
	}
	
	@Override
	void write(DataOutput output) throws IOException {

		output.writeShort(this.value);
	}

	@Override
	public short asShort() {
		return this.value;
	}
	
	@Override
	public Value copy() {
		return new ShortTag(value);
	}
	
	@Override
	public int hashCode() {
		// The short is sign-extended to int before the XOR, so a value of -1 flips every bit of
		// the base hash.
		return super.hashCode() ^ this.value;
	}

	@Override
	public int asInt() {
		return this.value;
	}

	@Override
	public long asLong() {
		return (long) this.value;
	}

	@Override
	public byte asByte() {
		// Keeps the low 8 bits, so 300 becomes 44, and 200 becomes -56 as a signed byte.
		return (byte) (this.value & 255);
	}

	@Override
	public double asDouble() {
		return (double) this.value;
	}

	@Override
	public float asFloat() {
		return this.value;
	}

	@Override
	void read(DataInput input,int recursions, StringDecryptor9 decrypter) throws IOException {
		
		decrypter.tick(80L);
		this.value = input.readShort();
	}

	  public boolean equals(Object object)
	  {
	    // The wrapped values are compared only after super.equals accepts the object.
	    if(super.equals(object)) {
	      return this.value == ((ShortTag)object).value;
	    }
	    return false;
	  }

	@Override
	public byte getTypeId() {
		return (byte) 2;
	}

	  public String toString()
	  {
	    return this.value + "s";
	  }
	  public static boolean $assertionsDisabled$$;
}
