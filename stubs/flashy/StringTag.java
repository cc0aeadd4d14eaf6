// Stand-in
package flashy;

public class StringTag extends Value {
	public byte getTypeId() { return 8; }
	public Value copy() { return this; }
	void read(java.io.DataInput in, int depth, StringDecryptor9 d) {}
	void write(java.io.DataOutput out) {}
	public String toString() { return ""; }
}
