// Stand-in for the host game's resource pack screen: its parent, the available and selected pack entries, and whether the selection changed.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ResourcePackScreen extends BaseScreen {
	private final BaseScreen parent;
	private final List<BaseListItem> available = new ArrayList<>();
	private final List<BaseListItem> selected = new ArrayList<>();
	private boolean changed;

	public ResourcePackScreen(BaseScreen parent) {
		this.parent = parent;
	}

	public List<BaseListItem> getAvailableEntries() { return available; }
	public List<BaseListItem> getSelectedEntries() { return selected; }
	public boolean isSelected(BaseListItem item) { return selected.contains(item); }
	public List<BaseListItem> getEntriesFor(BaseListItem item) { return isSelected(item) ? selected : available; }
	public void invalidate() { changed = true; }
}
