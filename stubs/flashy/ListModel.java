// Stand-in for the host game's server list of the multiplayer screen (MenuScreen): its rows are the saved servers (StatusWidget), the scanning line (HeaderItem) and the servers found on the local network (GroupItem); it keeps the rows and the selection, and draws and handles no input.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ListModel extends AbstractSlot {

	// A row of the list.
	public interface Entry {
	}

	private final MenuScreen owner;
	private final List<Entry> saved = new ArrayList<>();
	private final List<Entry> found = new ArrayList<>();
	private final Entry scanning = new HeaderItem();
	private int selectedIndex = -1;

	public ListModel(MenuScreen owner, GameClient2 client, int width, int height, int top, int bottom, int slotHeight) {
		super(client, width, height, top, bottom, slotHeight);
		this.owner = owner;
	}

	public MenuScreen getOwner() {
		return this.owner;
	}

	// Saved servers first, then the scanning line, then the servers found.
	public Entry getEntry(int index) {
		if (index < this.saved.size()) {
			return this.saved.get(index);
		}
		index -= this.saved.size();
		if (index == 0) {
			return this.scanning;
		}
		return this.found.get(index - 1);
	}

	@Override
	protected int getSize() {
		return this.saved.size() + 1 + this.found.size();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	@Override
	protected boolean isSelected(int index) {
		return index == this.selectedIndex;
	}

	public void loadEntries(RecordStore store) {
		this.saved.clear();
		for (int i = 0; i < store.size(); i++) {
			this.saved.add(new StatusWidget(this.owner, store.get2(i)));
		}
	}

	public void setDiscovered(List servers) {
		this.found.clear();
		for (Object server : servers) {
			this.found.add(new GroupItem(this.owner, (ServerDiscovery.GroupInfo) server));
		}
	}

	public void setDimensions(int width, int height, int top, int bottom) {
		this.width = width;
		this.slotWidth = width;
		this.height = height;
		this.top = top;
		this.bottom = bottom;
		this.left = 0;
		this.right = width;
	}

	public void mouseClicked(int mouseX, int mouseY, int button) {
	}

	public void mouseDragged(int mouseX, int mouseY, int button) {
	}
}
