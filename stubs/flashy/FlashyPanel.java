// Stand-in for the host game's statistics screen (opened from the inventory screen): keeps the screen it returns to and the player's statistics; it draws nothing.
package flashy;

public class FlashyPanel extends BaseScreen {
	private final BaseScreen parent;
	private final Object stats;

	public FlashyPanel(BaseScreen parent, Object stats) {
		this.parent = parent;
		this.stats = stats;
	}

	public BaseScreen getParent() {
		return this.parent;
	}

	public Object getStatistics() {
		return this.stats;
	}

	// What its statistics lists read from it: the font and the player's statistics.
	static FontRenderer getTracker(FlashyPanel panel) {
		return panel.fontRenderer;
	}

	static FontRenderer getFont(FlashyPanel panel) {
		return panel.fontRenderer;
	}

	static ActionContext getStats(FlashyPanel panel) {
		return (ActionContext) panel.stats;
	}

	static ActionContext getContext(FlashyPanel panel) {
		return getStats(panel);
	}

	// A list's refresh hook passes to the screen; the stand-in draws nothing.
	public void refreshPanel() {
	}

	// A column's sort-button frame at (x, y) from the statistics icon sheet at (u, v); the stand-in draws nothing.
	static void drawBorderAt(FlashyPanel panel, int x, int y, int u, int v) {
	}

	public void drawText(FontRenderer font, String text, int x, int y, int color) {
		drawStringAt(font, text, x, y, color);
	}
}
