// Stand-in for the host game's NBT string tag.
package flashy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StringTag extends Value {
	private String value;

	StringTag() {
		this.value = "";
	}

	public StringTag(String value) {
		if (value == null) {
			throw new IllegalArgumentException("null value");
		}
		this.value = value;
	}

	public String getString() {
		return value;
	}

	@Override
	public byte getTypeId() {
		return 8;
	}

	@Override
	void write(DataOutput out) throws IOException {
		out.writeUTF(value);
	}

	@Override
	void read(DataInput in, int depth, StringDecryptor9 tracker) throws IOException {
		value = in.readUTF();
	}

	@Override
	protected String describe() {
		return value;
	}

	@Override
	public Value copy() {
		return new StringTag(value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof StringTag && value.equals(((StringTag) other).value);
	}

	@Override
	public int hashCode() {
		return 8 ^ value.hashCode();
	}

	@Override
	public String toString() {
		return "\"" + value.replace("\"", "\\\"") + "\"";
	}
}
