// Stand-in for the host game's rail shape (the state value of a rail block), in the order the first commit's
// minecart switch table lists the shapes; metadata = that order.
package flashy;

public enum RailShape implements Named {
	NORTH_SOUTH, EAST_WEST, ASCENDING_EAST, ASCENDING_WEST, ASCENDING_NORTH, ASCENDING_SOUTH, SOUTH_EAST, SOUTH_WEST, NORTH_WEST, NORTH_EAST;

	/** (blocks R2) The state value's name: EnumLookup reads every value as Named. */
	@Override
	public String getName() {
		return this.name().toLowerCase();
	}

	public int getMetadata() {
		return this.ordinal();
	}

	public int getId() {
		return this.ordinal();
	}

	public boolean isSloped() {
		return this == ASCENDING_EAST || this == ASCENDING_WEST || this == ASCENDING_NORTH || this == ASCENDING_SOUTH;
	}

	public boolean isAscending() {
		return this.isSloped();
	}

	public boolean isHalf() {
		return this.isSloped();
	}

	public static RailShape byMetadata(int meta) {
		RailShape[] all = values();
		return meta >= 0 && meta < all.length ? all[meta] : NORTH_SOUTH;
	}

	/** (blocks R2) Other names of getMetadata / byMetadata (SensorBlock, the detector rail). */
	public int getMeta() {
		return this.getMetadata();
	}

	public static RailShape fromMeta(int meta) {
		return byMetadata(meta);
	}
}
