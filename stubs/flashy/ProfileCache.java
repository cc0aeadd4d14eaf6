// Stand-in for the host game's server profile cache: the game profiles seen, by name.
package flashy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.authlib.GameProfile;

public class ProfileCache {

	private final Map<String, GameProfile> byName = new HashMap<>();

	public void add(GameProfile profile) {
		this.byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
	}

	public GameProfile getByName(String name) {
		return this.byName.get(name.toLowerCase(Locale.ROOT));
	}

	public GameProfile getProfileByName(String name) {
		return getByName(name);
	}
}
