// Stand-in for the host game's user list entry: the value it is kept for (a profile or an address); an entry read from JSON gets its value from the subclass.
package flashy;

import com.google.gson.JsonObject;

public class StoreEntry {
	private final Object value;

	public StoreEntry(Object value) {
		this.value = value;
	}

	protected StoreEntry(Object value, JsonObject json) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	public Object getMineplexRank() {
		return this.getValue();
	}

	/** Whether the entry no longer applies (an expiring entry overrides it). */
	boolean isExpired() {
		return false;
	}

	public boolean isValid() {
		return !this.isExpired();
	}

	protected void serialize(JsonObject json) {
	}
}
