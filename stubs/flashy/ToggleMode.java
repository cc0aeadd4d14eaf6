// Stand-in for the host's upper/lower half of a two-block plant (a block property value).
package flashy;

public enum ToggleMode implements Named {
	UPPER, LOWER;

	@Override
	public String getName() {
		return name().toLowerCase();
	}
}
