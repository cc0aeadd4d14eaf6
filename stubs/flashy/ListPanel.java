// Stand-in for the host game's new-world screen (opened from the world list, also to re-create a saved world from its settings): keeps the screen it returns to and the settings it was filled from; it draws nothing.
package flashy;

public class ListPanel extends BaseScreen {
	private final BaseScreen parent;
	private CacheEntry source;

	public ListPanel(BaseScreen parent) {
		this.parent = parent;
	}

	public BaseScreen getParent() {
		return this.parent;
	}

	public void loadFrom(CacheEntry entry) {
		this.source = entry;
	}

	public CacheEntry getSource() {
		return this.source;
	}
}
