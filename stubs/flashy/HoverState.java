// Stand-in for one of the host game's statistics screen item lists (the list AltItemComparator sorts): the statistics screen it belongs to, the column it sorts by and the sort direction; it draws nothing.
package flashy;

public class HoverState {
	protected final FlashyPanel panel;
	protected int sortMode = -1;
	protected int direction;

	public HoverState(FlashyPanel panel) {
		this.panel = panel;
	}

	static FlashyPanel getPanel(HoverState list) {
		return list.panel;
	}
}
