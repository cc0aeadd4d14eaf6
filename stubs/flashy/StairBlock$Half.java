// Stand-in for the host game's stair half enum (a block property value): the top or the bottom half.
package flashy;

public enum StairBlock$Half implements Named {
	TOP,
	BOTTOM;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
