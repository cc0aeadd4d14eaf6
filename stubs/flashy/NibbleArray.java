// Stand-in for the host game's nibble array: 4096 values of 4 bits, two to a byte.
package flashy;

public class NibbleArray {
	private final byte[] data;

	public NibbleArray() {
		this.data = new byte[2048];
	}

	private static int index(int x, int y, int z) {
		return y << 8 | z << 4 | x;
	}

	public int getNibbleAt(int x, int y, int z) {
		int i = index(x, y, z);
		return this.data[i >> 1] >> ((i & 1) << 2) & 15;
	}

	public void setNibbleAt(int x, int y, int z, int value) {
		int i = index(x, y, z);
		int shift = (i & 1) << 2;
		this.data[i >> 1] = (byte) (this.data[i >> 1] & ~(15 << shift) | (value & 15) << shift);
	}

	/** The backing bytes (what a chunk packet copies). */
	public byte[] getData() {
		return this.data;
	}
}
