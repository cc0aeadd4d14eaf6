// Stand-in for the host game's block face enum: the six faces with their index, axis, plane and unit offset.
package flashy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

import com.google.common.base.Predicate;

public enum Direction2 implements Named {
	DOWN(0, 1, -1, Direction2.Axis.Y, 0, -1, 0),
	UP(1, 0, -1, Direction2.Axis.Y, 0, 1, 0),
	NORTH(2, 3, 2, Direction2.Axis.Z, 0, 0, -1),
	SOUTH(3, 2, 0, Direction2.Axis.Z, 0, 0, 1),
	WEST(4, 5, 1, Direction2.Axis.X, -1, 0, 0),
	EAST(5, 4, 3, Direction2.Axis.X, 1, 0, 0);

	public static final Direction2 POS_X = EAST;
	public static final Direction2 NEG_X = WEST;
	public static final Direction2 POS_Y = UP;
	public static final Direction2 POS_Z = SOUTH;
	public static final Direction2 NEG_Z = NORTH;
	public static final Direction2 DEFAULT = NORTH;
	public static final Direction2 INITIAL = NORTH;
	public static final Direction2 FRONT = SOUTH;
	public static final Direction2 BACK = NORTH;
	// MapFilterOne and MapFilterTwo test a facing against NONE: a facing property that leaves out DOWN uses UP for a block attached to no side.
	public static final Direction2 NONE = UP;
	// The faces by their place in index order (ModeConstants reads their codes).
	public static final Direction2 FIRST = DOWN;
	public static final Direction2 SECOND = UP;
	public static final Direction2 THIRD = NORTH;
	public static final Direction2 FOURTH = SOUTH;
	public static final Direction2 FIFTH = WEST;
	public static final Direction2 SIXTH = EAST;

	private static final Direction2[] BY_INDEX = new Direction2[6];
	private static final Direction2[] BY_HORIZONTAL_INDEX = new Direction2[4];

	static {
		for (Direction2 d : values()) {
			BY_INDEX[d.index] = d;
			if (d.axis.isHorizontal()) {
				BY_HORIZONTAL_INDEX[d.horizontalIndex] = d;
			}
		}
	}

	private final int index;
	private final int oppositeIndex;
	private final int horizontalIndex;
	private final String name;
	private final Axis axis;
	private final int offsetX;
	private final int offsetY;
	private final int offsetZ;

	/** The name is the constant's name in lower case. */
	Direction2(int index, int oppositeIndex, int horizontalIndex, Axis axis, int offsetX, int offsetY, int offsetZ) {
		this.index = index;
		this.oppositeIndex = oppositeIndex;
		this.horizontalIndex = horizontalIndex;
		this.name = this.name().toLowerCase(java.util.Locale.ROOT);
		this.axis = axis;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
	}

	public int getIndex() {
		return this.index;
	}

	public int index() {
		return this.index;
	}

	public int getCode() {
		return this.index;
	}

	public int getHorizontalIndex() {
		return this.horizontalIndex;
	}

	public int horizontalIndex() {
		return this.horizontalIndex;
	}

	public int getMeta() {
		return this.index;
	}

	public int getMetaBits() {
		return this.index;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public Axis getAxis() {
		return this.axis;
	}

	public Plane getAxisType() {
		return this.axis.getPlane();
	}

	public Direction2 getOpposite() {
		return BY_INDEX[this.oppositeIndex];
	}

	public Direction2 opposite() {
		return this.getOpposite();
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public int getOffsetZ() {
		return this.offsetZ;
	}

	public int getStepX() {
		return this.offsetX;
	}

	public int getStepY() {
		return this.offsetY;
	}

	public int getStepZ() {
		return this.offsetZ;
	}

	public int getFrontOffsetX() {
		return this.offsetX;
	}

	public int getFrontOffsetY() {
		return this.offsetY;
	}

	public int getFrontOffsetZ() {
		return this.offsetZ;
	}

	public int getX() {
		return this.offsetX;
	}

	public int getZ() {
		return this.offsetZ;
	}

	public int getXOffset() {
		return this.offsetX;
	}

	public int getZOffset() {
		return this.offsetZ;
	}

	public int offsetX() {
		return this.offsetX;
	}

	public int offsetY() {
		return this.offsetY;
	}

	public int offsetZ() {
		return this.offsetZ;
	}

	public int stepX() {
		return this.offsetX;
	}

	public int stepY() {
		return this.offsetY;
	}

	public int stepZ() {
		return this.offsetZ;
	}

	public BlockPos getDirectionVector() {
		return new BlockPos(this.offsetX, this.offsetY, this.offsetZ);
	}

	/**
	 * Turns a horizontal face a quarter turn clockwise seen from above (north, east, south, west).
	 */
	public Direction2 rotateY() {
		switch (this) {
			case NORTH: return EAST;
			case EAST: return SOUTH;
			case SOUTH: return WEST;
			case WEST: return NORTH;
			default: throw new IllegalStateException("no horizontal turn of " + this);
		}
	}

	public Direction2 rotateYCCW() {
		switch (this) {
			case NORTH: return WEST;
			case EAST: return NORTH;
			case SOUTH: return EAST;
			case WEST: return SOUTH;
			default: throw new IllegalStateException("no horizontal turn of " + this);
		}
	}

	public Direction2 clockwise() {
		return this.rotateY();
	}

	public Direction2 counterClockwise() {
		return this.rotateYCCW();
	}

	public Direction2 rotateClockwise() {
		return this.rotateY();
	}

	public Direction2 rotateCounterClockwise() {
		return this.rotateYCCW();
	}

	public Direction2 turnRight() {
		return this.rotateY();
	}

	public Direction2 turnLeft() {
		return this.rotateYCCW();
	}

	public Direction2 reverse() {
		return this.getOpposite();
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static Direction2 fromIndex(int index) {
		return BY_INDEX[Math.abs(index % BY_INDEX.length)];
	}

	public static Direction2 byIndex(int index) {
		return fromIndex(index);
	}

	public static Direction2 fromId(int index) {
		return fromIndex(index);
	}

	public static Direction2 fromMeta(int index) {
		return fromIndex(index);
	}

	public static Direction2 getFront(int index) {
		return fromIndex(index);
	}

	public static Direction2 fromHorizontalIndex(int index) {
		return BY_HORIZONTAL_INDEX[Math.abs(index % BY_HORIZONTAL_INDEX.length)];
	}

	/**
	 * The horizontal face a yaw in degrees looks to: 0 south, 90 west, 180 north, 270 east.
	 */
	public static Direction2 fromYaw(double yaw) {
		return fromHorizontalIndex((int) Math.floor(yaw / 90.0 + 0.5) & 3);
	}

	public static Direction2 fromName(String name) {
		if (name == null) {
			return null;
		}
		for (Direction2 d : values()) {
			if (d.name.equals(name)) {
				return d;
			}
		}
		return null;
	}

	public static Direction2 random(Random random) {
		return values()[random.nextInt(values().length)];
	}

	public enum Axis implements Predicate<Direction2>, Named {
		X("x"),
		Y("y"),
		Z("z");

		private final String name;

		Axis(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return this.name;
		}

		public boolean isVertical() {
			return this == Y;
		}

		public boolean isHorizontal() {
			return this != Y;
		}

		public Plane getPlane() {
			return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL;
		}

		@Override
		public boolean apply(Direction2 d) {
			return d != null && d.getAxis() == this;
		}

		@Override
		public String toString() {
			return this.name;
		}

		public static Axis fromName(String name) {
			for (Axis a : values()) {
				if (a.name.equals(name)) {
					return a;
				}
			}
			return null;
		}
	}

	public enum Plane implements Predicate<Direction2>, Iterable<Direction2> {
		HORIZONTAL,
		VERTICAL;

		public static final Plane ALL = HORIZONTAL;
		public static final Plane DEFAULT = HORIZONTAL;
		public static final Plane INSTANCE = HORIZONTAL;
		public static final Plane values = HORIZONTAL;

		public Direction2[] facings() {
			return this == HORIZONTAL ? new Direction2[] {NORTH, EAST, SOUTH, WEST} : new Direction2[] {UP, DOWN};
		}

		public Direction2[] all() {
			return this.facings();
		}

		public Direction2 random(Random random) {
			Direction2[] faces = this.facings();
			return faces[random.nextInt(faces.length)];
		}

		public Direction2 pick(Random random) {
			return this.random(random);
		}

		public Direction2 pickRandom(Random random) {
			return this.random(random);
		}

		@Override
		public boolean apply(Direction2 d) {
			return d != null && d.getAxis().getPlane() == this;
		}

		@Override
		public Iterator<Direction2> iterator() {
			return Arrays.asList(this.facings()).iterator();
		}
	}
}
