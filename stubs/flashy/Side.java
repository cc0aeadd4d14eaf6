// Stand-in for the host game's edge side of a sprite pixel (item model building): the face it shows and the neighbour pixel it looks at.
package flashy;

public enum Side {
	UP(Direction2.UP, 0, -1),
	DOWN(Direction2.DOWN, 0, 1),
	LEFT(Direction2.WEST, -1, 0),
	RIGHT(Direction2.EAST, 1, 0);

	private final Direction2 facing;
	private final int offsetX;
	private final int offsetY;

	Side(Direction2 facing, int offsetX, int offsetY) {
		this.facing = facing;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public Direction2 getFacing() {
		return this.facing;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	/**
	 * Top and bottom edges run along a pixel row.
	 */
	public static boolean isHorizontal(Side side) {
		return side == UP || side == DOWN;
	}
}
