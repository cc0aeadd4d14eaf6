// Stand-in for one of the host game's statistics screen item lists (the list AltItemComparator sorts), over the first commit's ScrollableList2 (its screen, the column it sorts by and the sort direction); it lists and draws nothing.
package flashy;

import java.util.ArrayList;

public class HoverState extends ScrollableList2 {
	public HoverState(FlashyPanel panel) {
		super(panel, panel.mc);
		// which items it lists is not in the project: none
		this.items = new ArrayList();
		this.comparator = new AltItemComparator(this);
	}

	/** The column headers' names are not in the project: none is shown. */
	@Override
	protected String getLabel(int column) {
		return "";
	}

	static FlashyPanel getPanel(HoverState list) {
		return list.parent;
	}
}
