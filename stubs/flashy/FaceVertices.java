// Stand-in for the host game's smooth-light neighbour table of one block face (LightingCalculator): the four neighbours in the face's plane, no shape weights.
package flashy;

public class FaceVertices {
	private static final FaceVertices[] BY_SIDE = new FaceVertices[Direction2.values().length];

	static {
		for (Direction2 side : Direction2.values()) {
			Direction2[] offsets = new Direction2[4];
			int n = 0;
			for (Direction2 other : Direction2.values()) {
				if (other.getAxis() != side.getAxis()) {
					offsets[n++] = other;
				}
			}
			BY_SIDE[side.ordinal()] = new FaceVertices(offsets, false, new Weight[0], new Weight[0], new Weight[0], new Weight[0]);
		}
	}

	/** Neighbour directions: [0]/[1] opposite each other, [2]/[3] opposite each other. */
	public final Direction2[] offsets;
	public final boolean weighted;
	public final Weight[] vert0Weights;
	public final Weight[] vert1Weights;
	public final Weight[] vert2Weights;
	public final Weight[] vert3Weights;

	public FaceVertices(Direction2[] offsets, boolean weighted, Weight[] vert0Weights, Weight[] vert1Weights, Weight[] vert2Weights, Weight[] vert3Weights) {
		this.offsets = offsets;
		this.weighted = weighted;
		this.vert0Weights = vert0Weights;
		this.vert1Weights = vert1Weights;
		this.vert2Weights = vert2Weights;
		this.vert3Weights = vert3Weights;
	}

	public static FaceVertices forDirection(Direction2 side) {
		return BY_SIDE[side.ordinal()];
	}

	/** One weight of a corner: the index of the shade value it reads. */
	public static class Weight {
		public final int shape;

		public Weight(int shape) {
			this.shape = shape;
		}
	}
}
