package flashy;

/**
 * The click GUI's module page: which module is selected, whose settings the setting panels show.
 */
public class ItemPanel {
	private LabeledElement selected;

	public LabeledElement getSelected() {
		return selected;
	}

	public void setSelected(LabeledElement selected) {
		this.selected = selected;
	}
}
