package flashy;

/**
 * The client's chat output: print shows a line in the local chat panel, send sends it as the
 * player's chat message.
 */
public final class Chat2 {
	private Chat2() {
	}

	public static void print(String text) {
		GameClient2.getInstance().ingameGui.getChat().addMessage(new KeyCursor(text));
	}

	public static void send(String text) {
		GameClient2.player.sendChatMessage(text);
	}
}
