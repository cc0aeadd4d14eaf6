// Stand-in for the host game's server user list (operators, allowed players, banned players/addresses): entries by key in memory, kept with the file they belong to (the stand-in reads and writes no file). Subclasses make the entries (createEntry) and say the key of a value under one of its two names (getKey / keyOf).
package flashy;

import com.google.gson.JsonObject;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ProfileStoreBase {
	private final File file;
	private final Map<String, StoreEntry> entries = new LinkedHashMap<>();

	public ProfileStoreBase(File file) {
		this.file = file;
	}

	protected abstract StoreEntry createEntry(JsonObject object);

	protected String getKey(Object value) {
		return this.keyOf(value);
	}

	protected String keyOf(Object value) {
		return value.toString();
	}

	public Map<String, StoreEntry> getEntries() {
		return this.entries;
	}

	public Map<String, StoreEntry> getEntryMap() {
		return this.getEntries();
	}

	public StoreEntry getEntry(Object value) {
		return this.lookup(this.getKey(value));
	}

	public StoreEntry lookup(String key) {
		return this.entries.get(key);
	}

	/** Whether an entry is stored under the key and still valid. */
	public boolean contains(String key) {
		StoreEntry entry = this.lookup(key);
		return entry != null && entry.isValid();
	}

	public boolean hasEntry(Object value) {
		return this.contains(this.getKey(value));
	}

	public String[] getNames() {
		return this.entries.keySet().toArray(new String[0]);
	}
}
