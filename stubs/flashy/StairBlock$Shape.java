// Stand-in for the host game's stair shape enum (a block property value): straight, or an inner or outer corner to either side.
package flashy;

public enum StairBlock$Shape implements Named {
	STRAIGHT,
	INNER_LEFT,
	INNER_RIGHT,
	OUTER_LEFT,
	OUTER_RIGHT;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
