// Stand-in for the host game's model rotation: a block model turned by quarter turns about x and y (read from a model rule's json).
package flashy;

public final class BlockRotation {
	private static final BlockRotation[] ALL = new BlockRotation[16];

	static {
		for (int i = 0; i < 16; i++) {
			ALL[i] = new BlockRotation(i / 4 * 90, i % 4 * 90);
		}
	}

	public static final BlockRotation IDENTITY = ALL[0];

	private final int x;
	private final int y;

	private BlockRotation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	// The rotation of x and y degrees, or null when either is not a whole quarter turn in 0..270.
	public static BlockRotation of(int x, int y) {
		if (x < 0 || x > 270 || x % 90 != 0 || y < 0 || y > 270 || y % 90 != 0) {
			return null;
		}
		return ALL[x / 90 * 4 + y / 90];
	}

	/** (render) The turn as a matrix: first x degrees about the x axis, then y degrees about the y axis (QuadBaker). */
	public org.lwjgl.util.vector.Matrix4f getMatrix() {
		org.lwjgl.util.vector.Matrix4f matrix = new org.lwjgl.util.vector.Matrix4f();
		matrix.setIdentity();
		org.lwjgl.util.vector.Matrix4f.rotate((float) Math.toRadians(this.y), new org.lwjgl.util.vector.Vector3f(0, 1, 0), matrix, matrix);
		org.lwjgl.util.vector.Matrix4f.rotate((float) Math.toRadians(this.x), new org.lwjgl.util.vector.Vector3f(1, 0, 0), matrix, matrix);
		return matrix;
	}

	/** (render) The direction that side points to after the turn. */
	public Direction2 rotate(Direction2 side) {
		org.lwjgl.util.vector.Vector4f v = new org.lwjgl.util.vector.Vector4f(side.getOffsetX(), side.getOffsetY(), side.getOffsetZ(), 0);
		org.lwjgl.util.vector.Matrix4f.transform(this.getMatrix(), v, v);
		int dx = Math.round(v.x), dy = Math.round(v.y), dz = Math.round(v.z);
		for (Direction2 d : Direction2.values()) {
			if (d.getOffsetX() == dx && d.getOffsetY() == dy && d.getOffsetZ() == dz) {
				return d;
			}
		}
		return side;
	}

	/** (render) The slot of vertex i of a face after the turn: the stand-in keeps the vertex order. */
	public int rotateIndex(Direction2 side, int i) {
		return i;
	}
}
