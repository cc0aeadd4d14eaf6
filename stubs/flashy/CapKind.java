// Stand-in for the host game's huge-mushroom block kinds (the value of BlockStateHolder.stateProperty that TileSwapRule places): the nine cap faces by their id in TileSwapRule's 3x3 grid (5 the middle, x by one, z by three), the inside and the stem; the outside and the stem on all sides (BlockStateHolder's OUTER, FULL_STEM).
package flashy;

public enum CapKind implements Named {
	INSIDE, NORTH_WEST, NORTH, NORTH_EAST, WEST, CENTER, EAST, SOUTH_WEST, SOUTH, SOUTH_EAST, STEM, OUTER, FULL_STEM;

	public int getId() {
		return this.ordinal();
	}

	public static CapKind byId(int id) {
		return values()[id];
	}

	public int getIndex() {
		return this.getId();
	}

	public static CapKind fromIndex(int index) {
		return byId(index);
	}

	public String getName() {
		return this.name().toLowerCase();
	}
}
