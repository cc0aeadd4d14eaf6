// Stand-in for the host game's in-game overlay (over the first commit's drawing base ShapeRenderer2): its chat panel, update counter and shown flag, and the plain rectangle fill.
package flashy;

public class DrawHelper extends ShapeRenderer2 {
	private final ChatHud chatHud;
	private int updateCounter;
	private boolean enabled = true;

	public DrawHelper(ChatHud chatHud) {
		this.chatHud = chatHud;
	}

	public ChatHud getChatHud() { return chatHud; }
	public ChatHud getChat() { return chatHud; }
	public int getUpdateCounter() { return updateCounter; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void hide() { setEnabled(false); }

	public static void drawRect(int left, int top, int right, int bottom, int color) {
		drawColoredRect(left, top, right, bottom, color);
	}
}
