// Stand-in for the host game's client-settings packet as the server player reads it: language, chat visibility,
// colours flag and shown model parts, as values.
package flashy;

public class ClientSettings {
	private final String language;
	private final Player2.ChatVisibility chatVisibility;
	private final boolean colorsEnabled;
	private final int modelParts;

	public ClientSettings(String language, Player2.ChatVisibility chatVisibility, boolean colorsEnabled, int modelParts) {
		this.language = language;
		this.chatVisibility = chatVisibility;
		this.colorsEnabled = colorsEnabled;
		this.modelParts = modelParts;
	}

	public String getLanguage() {
		return this.language;
	}

	public Player2.ChatVisibility getChatVisibility() {
		return this.chatVisibility;
	}

	public boolean isColorsEnabled() {
		return this.colorsEnabled;
	}

	public int getModelParts() {
		return this.modelParts;
	}
}
