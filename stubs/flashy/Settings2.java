// Stand-in for the host game's shader blend settings read from a program's JSON: keeps the JSON object it is read from; the project does not tell its fields, so applying it sets no blend state.
package flashy;

import com.google.gson.JsonObject;

public class Settings2 {
	private final JsonObject json;

	public Settings2(JsonObject json) {
		this.json = json;
	}

	public static Settings2 fromJson(JsonObject json) {
		return new Settings2(json);
	}

	public JsonObject getJson() {
		return this.json;
	}

	public void apply() {
	}
}
