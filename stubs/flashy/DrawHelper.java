// Stand-in for the host game's in-game overlay (over the first commit's drawing base ShapeRenderer2): its chat panel, the first commit's player list (PlayerListHud), update counter and shown flag, and the plain rectangle fill.
package flashy;

public class DrawHelper extends ShapeRenderer2 {
	private final ChatHud chatHud;
	private final PlayerListHud playerList;
	private int updateCounter;
	private boolean enabled = true;

	public DrawHelper(ChatHud chatHud) {
		this.chatHud = chatHud;
		this.playerList = new PlayerListHud(GameClient2.getInstance(), this);
	}

	public ChatHud getChatHud() { return chatHud; }
	public ChatHud getChat() { return chatHud; }
	public int getUpdateCounter() { return updateCounter; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void hide() { setEnabled(false); }
	// Draws the in-game overlay (nothing drawn here); the client's HUD is drawn over it.
	public void renderGameOverlay(float partialTicks) { Client.eventBus.post(new Panel()); }

	public static void drawRect(int left, int top, int right, int bottom, int color) {
		drawColoredRect(left, top, right, bottom, color);
	}
}
