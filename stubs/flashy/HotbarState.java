// Stand-in for the host game's spectator menu: the category it shows (from the first commit's EntryRegistry2 at the start), the selected slot, and the empty entry; pressing a selected entry again runs it.
package flashy;

import java.util.List;

public class HotbarState {
	public static final HotbarEntry EMPTY = new HotbarEntry() {
		public boolean isActive() { return false; }
		public void onPress(HotbarState state) {}
		public Expression getLabel() { return null; }
		public void renderX(float delta, int alpha) {}
	};
	public static final HotbarEntry empty = EMPTY;

	private final PressListener listener;
	private EntryCategory current = new EntryRegistry2();
	private int selectedIndex = -1;

	public HotbarState(PressListener listener) {
		this.listener = listener;
	}

	public EntryCategory getCurrent() { return current; }
	public int getSelectedIndex() { return selectedIndex; }

	public EntryPage getSlots() {
		List entries = current.getEntries();
		return new EntryPage(current, entries, selectedIndex);
	}

	public HotbarEntry getSlot(int index) {
		return getSlots().getRenderable(index);
	}

	public HotbarEntry getSelected() {
		return getSlot(selectedIndex);
	}

	public void select(int index) {
		HotbarEntry entry = getSlot(index);
		if (entry == EMPTY) return;
		if (selectedIndex == index && entry.isActive()) {
			entry.onPress(this);
		} else {
			selectedIndex = index;
		}
	}

	public void open(EntryCategory category) {
		current = category;
		selectedIndex = -1;
	}

	public void close() {
		listener.onPress(this);
	}
}
