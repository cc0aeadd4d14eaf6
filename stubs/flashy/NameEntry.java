// Stand-in for the host game's user list entry of a player profile, read from JSON: the profile's id and name under the keys named like GameProfile's getters ("id", "name"; the project does not give the file's keys).
package flashy;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class NameEntry extends StoreEntry {
	public NameEntry(JsonObject json) {
		super(new GameProfile(UUID.fromString(json.get("id").getAsString()), json.get("name").getAsString()), json);
	}
}
