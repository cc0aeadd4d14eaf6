// Stand-in for the host game's server status (status response payload): description, players (ProfileBatch, read and written by ProfileListJsonAdapter), version and favicon, read from and written to a JSON object whose keys are the getters' names.
package flashy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PacketData {
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(ProfileBatch.class, new ProfileListJsonAdapter()).create();
	private Expression description;
	private ProfileBatch players;
	private Version version;
	private String favicon;

	public Expression getDescription() {
		return description;
	}

	public ProfileBatch getPlayers() {
		return players;
	}

	public Version getVersion() {
		return version;
	}

	public String getFavicon() {
		return favicon;
	}

	public static PacketData fromJson(String text) {
		JsonObject json = new JsonParser().parse(text).getAsJsonObject();
		PacketData data = new PacketData();
		if (json.has("description")) {
			data.description = ExpressionAdapter.fromJson(json.get("description").toString());
		}
		if (json.has("players")) {
			data.players = GSON.fromJson(json.get("players"), ProfileBatch.class);
		}
		if (json.has("version")) {
			JsonObject v = json.getAsJsonObject("version");
			data.version = new Version(v.get("name").getAsString(), v.get("protocol").getAsInt());
		}
		if (json.has("favicon")) {
			data.favicon = json.get("favicon").getAsString();
		}
		return data;
	}

	public String toJson() {
		JsonObject json = new JsonObject();
		if (description != null) {
			json.add("description", new JsonParser().parse(ExpressionAdapter.toJson(description)));
		}
		if (players != null) {
			json.add("players", GSON.toJsonTree(players));
		}
		if (version != null) {
			JsonObject v = new JsonObject();
			v.addProperty("name", version.getName());
			v.addProperty("protocol", version.getProtocol());
			json.add("version", v);
		}
		if (favicon != null) {
			json.addProperty("favicon", favicon);
		}
		return json.toString();
	}

	/** The server's version name and protocol number. */
	public static class Version {
		private final String name;
		private final int protocol;

		public Version(String name, int protocol) {
			this.name = name;
			this.protocol = protocol;
		}

		public String getName() {
			return name;
		}

		public int getProtocol() {
			return protocol;
		}
	}
}
