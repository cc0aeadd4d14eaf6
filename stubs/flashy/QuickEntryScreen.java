// Stand-in for the host game's direct-connect screen (opened from the multiplayer screen): keeps the screen it answers and the server entry it fills; it draws nothing.
package flashy;

public class QuickEntryScreen extends BaseScreen {
	private final BaseScreen parent;
	private final ItemData entry;

	public QuickEntryScreen(BaseScreen parent, ItemData entry) {
		this.parent = parent;
		this.entry = entry;
	}

	public BaseScreen getParent() {
		return this.parent;
	}

	public ItemData getEntry() {
		return this.entry;
	}
}
