// Stand-in for the host game's user list entry of a network address, read from JSON: the host under the key "host" (AddressFileCache's word; the project does not give the file's keys).
package flashy;

import com.google.gson.JsonObject;

public class AddressEntry extends StoreEntry {
	public AddressEntry(JsonObject json) {
		super(json.get("host").getAsString(), json);
	}
}
