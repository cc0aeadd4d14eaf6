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
}
