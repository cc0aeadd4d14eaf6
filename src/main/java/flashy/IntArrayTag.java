/*
 * Holds an int array serialized as a 4-byte length followed by each element as a 4-byte int, and
 * read expects that same layout. A negative length is rejected before any array is allocated.
 * getData and the public constructor share the array with the caller, whereas copy duplicates it.
 */
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag extends Value {
	
	private int[] data;

	public int[] getData() {
		return this.data;
	}
	
	IntArrayTag() {
		super();
	}

	@Override
	void write(DataOutput output) throws IOException {
		
		output.writeInt(this.data.length);
		for (int i = 0; i < this.data.length; i++) {
			output.writeInt(this.data[i]);
		}
	}

	@Override
	public Value copy() {
		int[] newIntArray = new int[data.length];
		System.arraycopy(data, 0, newIntArray, 0, data.length);
		
		return new IntArrayTag(newIntArray);
	}

	@Override
	void read(DataInput input, int recursions, StringDecryptor9 decrypter) throws IOException {
		
		// Ticks the decrypter by a fixed 192 before reading the length, then by 32 per element
		// once the length is known.
		decrypter.tick(192L);
		int length = input.readInt();
		if (length < 0) {
			throw new IOException("Negative int array length: " + length);
		}
		// 32 bits per element
		decrypter.tick(32L * length);
		this.data = new int[length];
		
		for (int i = 0; i < this.data.length; i++) {	
			this.data[i] = input.readInt();
		}
	}

	public static boolean $assertionsDisabled$;

	@Override
	public byte getTypeId() {
		return (byte) 11;
	}



	public IntArrayTag(int[] data2) {
		this.data = data2;
	}

	  public String toString()
	  {
	    String string = "[";
	    // Every element gets a trailing comma, so {1, 2} prints "[1,2,]" and an empty array prints
	    // "[]".
	    for(int x : this.data) {
	      string = string + x + ",";
	    }
	    return string + "]";
	  }

	  public boolean equals(Object object)
	  {
	    if(super.equals(object)) {
	      return Arrays.equals(this.data, ((IntArrayTag)object).data);
	    }
	    return false;
	  }

	  public int hashCode()
	  {
	    return super.hashCode() ^ Arrays.hashCode(this.data);
	  }

}
