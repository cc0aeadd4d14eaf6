// Stand-in for the host game's sound list: one named entry of a sound manifest (its sounds, category and replace flag).
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ManifestEntry {
	private final List<ManifestItem> items = new ArrayList<ManifestItem>();
	private boolean locked;
	private OptionKind kind;

	public List<ManifestItem> getItems() {
		return this.items;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public OptionKind getKind() {
		return this.kind;
	}

	public void setKind(OptionKind kind) {
		this.kind = kind;
	}
}
