// Stand-in for the host game's chat click event, as the chat style (EntryInfo) holds it: what a click does and its value.
package flashy;

public class StringDecryptor8 {
	private final Action action;
	private final String value;

	public StringDecryptor8(Action action, String value) {
		this.action = action;
		this.value = value;
	}

	/** The click actions the first commit names. */
	public enum Action {
		OPEN_FILE
	}
}
