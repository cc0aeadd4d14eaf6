// Stand-in for the host game's game rules (a world info's rule set): named values kept as strings.
package flashy;

import java.util.HashMap;
import java.util.Map;

public class EntryRights {
	private final Map<String, String> rules = new HashMap<>();

	public void setOrCreateGameRule(String name, String value) {
		this.rules.put(name, value);
	}

	public String getString(String name) {
		String value = this.rules.get(name);
		return value != null ? value : "";
	}

	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(this.rules.get(name));
	}

	public boolean isEnabled(String name) {
		return this.getBoolean(name);
	}
}
