// Stand-in for the host game's server status (status response payload): description, players (ProfileBatch), version and favicon, read from and written to a JSON object whose keys are the getters' names.
package flashy;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class PacketData {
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
			JsonObject p = json.getAsJsonObject("players");
			GameProfile[] profiles = new GameProfile[0];
			if (p.has("profiles")) {
				JsonArray list = p.getAsJsonArray("profiles");
				profiles = new GameProfile[list.size()];
				for (int i = 0; i < profiles.length; ++i) {
					JsonObject entry = list.get(i).getAsJsonObject();
					profiles[i] = new GameProfile(UUID.fromString(entry.get("id").getAsString()), entry.get("name").getAsString());
				}
			}
			data.players = new ProfileBatch(p.get("max").getAsInt(), p.get("online").getAsInt());
			data.players.setProfiles(profiles);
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
			JsonObject p = new JsonObject();
			p.addProperty("max", players.getMax());
			p.addProperty("online", players.getOnline());
			JsonArray list = new JsonArray();
			for (GameProfile profile : players.getProfiles() == null ? new GameProfile[0] : players.getProfiles()) {
				JsonObject entry = new JsonObject();
				entry.addProperty("id", profile.getId().toString());
				entry.addProperty("name", profile.getName());
				list.add(entry);
			}
			p.add("profiles", list);
			json.add("players", p);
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
