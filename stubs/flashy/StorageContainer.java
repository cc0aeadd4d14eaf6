// Stand-in for the host game's hopper menu: the hopper's five slots in a row above the player's inventory.
package flashy;

public class StorageContainer extends BlockAllocator {
    private final ItemSlots hopper;

    public StorageContainer(Context playerInventory, ItemSlots hopper) {
        this(playerInventory, hopper, playerInventory.player);
    }

    public StorageContainer(Context playerInventory, ItemSlots hopper, Player2 player) {
        this.hopper = hopper;
        hopper.startViewing(player);
        for (int i = 0; i < hopper.getSlotCount(); ++i) {
            this.addSegment(new CacheSlot(hopper, i, 44 + i * 18, 20));
        }
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                this.addSegment(new CacheSlot(playerInventory, column + row * 9 + 9, 8 + column * 18, row * 18 + 51));
            }
        }
        for (int column = 0; column < 9; ++column) {
            this.addSegment(new CacheSlot(playerInventory, column, 8 + column * 18, 109));
        }
    }

    @Override
    public boolean accepts(Player2 player) {
        return this.hopper.isViewing(player);
    }
}
