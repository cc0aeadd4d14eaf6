// Stand-in for the host game's sound pool accessor: one sound (its placement) with its weight.
package flashy;

public class PlacedEntry implements ValueHolder {
	private final Placement placement;
	private final int priority;

	public PlacedEntry(Placement placement, int priority) {
		this.placement = placement;
		this.priority = priority;
	}

	@Override
	public int getCount() {
		return this.priority;
	}

	@Override
	public Object getValue() {
		return new Placement(this.placement);
	}
}
