// Stand-in for the host game's face vertex table: for each face of a box, which bound (min/max x, y, z) each of its four corners takes, counter-clockwise seen from outside.
package flashy;

public enum VertexIndexer {
	DOWN(new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z)),
	UP(new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z)),
	NORTH(new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z)),
	SOUTH(new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z)),
	WEST(new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MIN_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z)),
	EAST(new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MAX_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MIN_Y, VertexIndex.MIN_Z), new VertexIndices(VertexIndex.MAX_X, VertexIndex.MAX_Y, VertexIndex.MIN_Z));

	private final VertexIndices[] indices;

	VertexIndexer(VertexIndices... indices) {
		this.indices = indices;
	}

	public VertexIndices getIndices(int corner) {
		return indices[corner];
	}

	public static VertexIndexer forSide(Direction2 side) {
		return valueOf(side.name());
	}

	// Where each bound sits in a bounds array indexed like the faces (down, up, north, south, west, east).
	public static final class VertexIndex {
		public static final int MIN_Y = 0;
		public static final int MAX_Y = 1;
		public static final int MIN_Z = 2;
		public static final int MAX_Z = 3;
		public static final int MIN_X = 4;
		public static final int MAX_X = 5;
	}

	public static class VertexIndices {
		public final int first;
		public final int second;
		public final int third;

		VertexIndices(int first, int second, int third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}
}
