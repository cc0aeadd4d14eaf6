// Stand-in for the host game's local player entity (the client's own player): made by the player controller with the game, the world, the play connection and the stat context it keeps.
package flashy;

public class BreakAction extends SkinnedPlayer {
	public final GameClient2 gameClient;
	public final ActionContext statContext;

	public BreakAction(GameClient2 gameClient, World world, NetHandler connection, ActionContext statContext) {
		super(world, gameClient.getSession().toGameProfile());
		this.gameClient = gameClient;
		this.connection = connection;
		this.statContext = statContext;
	}

	/** The client opens the horse's inventory screen over the player's own inventory. */
	@Override
	public void startSpecificAction(Flagged horse, ItemSlots inventory) {
		this.gameClient.displayGuiScreen(new DualSlotPanel(this.inventory, inventory, horse));
	}

	/** The client opens the screen that builds the menu the inventory makes (as ServerPlayerEntity.startAction makes it). */
	@Override
	public void startAction(ItemSlots slots) {
		if (slots instanceof ChestBlockEntity) {
			this.gameClient.displayGuiScreen(new EncryptedHudRenderer(this.inventory, slots));
		} else if (slots instanceof ActionQueue) {
			this.gameClient.displayGuiScreen(new EncryptedOverlayRenderer(this.inventory, slots));
		} else if (slots instanceof HopperBlockEntity) {
			this.gameClient.displayGuiScreen(new HintOverlay(this.inventory, slots));
		} else if (slots instanceof SignalNode || slots instanceof CompositeInventory || !(slots instanceof Tickable)) {
			this.gameClient.displayGuiScreen(new SlotBackground(this.inventory, slots));
		}
	}

	/** The client opens the screen that builds the menu the interaction object makes. */
	@Override
	public void openGui(Tickable gui) {
		if (gui instanceof PaneBlockContext) {
			this.gameClient.displayGuiScreen(new TextInputScreen(this.inventory, this.world));
		}
	}

	/** The client opens the screen that builds the enchanting table's menu. */
	@Override
	public void displayGui(ProgramEntity table) {
		this.gameClient.displayGuiScreen(new BookPreviewRenderer(this.inventory, this.world, table));
	}
}
