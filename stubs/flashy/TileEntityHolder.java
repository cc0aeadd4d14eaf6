// Stand-in for the host game's flower pot block entity: the plant item it holds and that item's data value.
package flashy;

public class TileEntityHolder extends TileEntity {
	private ItemStack plantItem;
	private int plantData;

	public TileEntityHolder(ItemStack plantItem, int plantData) {
		this.plantItem = plantItem;
		this.plantData = plantData;
	}

	public ItemStack getPlantItem() {
		return this.plantItem;
	}

	public int getPlantData() {
		return this.plantData;
	}

	public void setPlant(ItemStack plantItem, int plantData) {
		this.plantItem = plantItem;
		this.plantData = plantData;
	}
}
