// Stand-in for the host game's language metadata section of a resource pack: the languages the pack offers.
package flashy;

import java.util.Collection;

public class EntryBatch implements Resource {
	private final Collection entries;

	public EntryBatch(Collection entries) {
		this.entries = entries;
	}

	public Collection getEntries() {
		return entries;
	}
}
