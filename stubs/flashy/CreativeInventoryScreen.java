// Stand-in for the host game's creative inventory screen: the player it is opened for, its container (ItemGrid, made for that player) and the shared inventory the item grid fills (5 rows of 9, as ItemGrid lays it out); it draws nothing of its own.
package flashy;

public class CreativeInventoryScreen extends AbstractContainerScreen {
	private static final TabRegistry tabRegistry = new TabRegistry("", true, 5 * 9);
	private final Player2 player;
	private PanelListener slotSender;

	public CreativeInventoryScreen(Player2 player) {
		super(new ItemGrid(player));
		this.player = player;
	}

	public static TabRegistry getTabRegistry() {
		return tabRegistry;
	}

	@Override
	protected void drawBackground(float partialTicks, int mouseX, int mouseY) {
	}

	/** While the screen is open, each slot of the player's inventory menu that changes is sent to the server (PanelListener). */
	@Override
	public void initGui() {
		super.initGui();
		if (this.slotSender == null) {
			this.slotSender = new PanelListener(this.mc);
			this.player.inventoryContainer.addListener(this.slotSender);
		}
	}

	@Override
	public void onGuiClosed() {
		super.onGuiClosed();
		if (this.slotSender != null) {
			this.player.inventoryContainer.removeListener(this.slotSender);
			this.slotSender = null;
		}
	}
}
