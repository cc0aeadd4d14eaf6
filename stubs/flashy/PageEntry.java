// Stand-in for the host game's entry of a paged options list (the page-button list): its id, caption and visibility; the kinds below say which component it becomes.
package flashy;

public class PageEntry {
	private final int id;
	private final String label;
	private final boolean visible;

	public PageEntry(int id, String label, boolean visible) {
		this.id = id;
		this.label = label;
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The caption under the name the text-field and label entries use. */
	public String getText() {
		return label;
	}

	public boolean isVisible() {
		return visible;
	}
}
