// Stand-in for the host game's brewing-stand menu: kept over the player inventory and the stand it is given; it holds no slots, as their places are not in the project.
package flashy;

public class BlockEntityContainer extends BlockAllocator {
	private final Context inventory;
	private final ItemSlots stand;

	public BlockEntityContainer(Context inventory, ItemSlots stand) {
		this.inventory = inventory;
		this.stand = stand;
	}

	@Override
	public boolean accepts(Player2 player) {
		return this.stand.isViewing(player);
	}
}
