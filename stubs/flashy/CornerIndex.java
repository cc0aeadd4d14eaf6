// Stand-in for the host game's corner-to-vertex order of one block face (LightingCalculator): the corners land on the vertices in their own order.
package flashy;

public class CornerIndex {
	private static final CornerIndex IN_ORDER = new CornerIndex(0, 1, 2, 3);

	private final int first;
	private final int second;
	private final int third;
	private final int fourth;

	public CornerIndex(int first, int second, int third, int fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public static CornerIndex forDirection(Direction2 side) {
		return IN_ORDER;
	}

	public static int firstIndex(CornerIndex index) {
		return index.first;
	}

	public static int secondIndex(CornerIndex index) {
		return index.second;
	}

	public static int thirdIndex(CornerIndex index) {
		return index.third;
	}

	public static int fourthIndex(CornerIndex index) {
		return index.fourth;
	}
}
